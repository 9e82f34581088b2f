package emo.sheet;

/**
 * The class type of CommentCell.
 */
public class CommentCell {
}
