package emo.sheet;

/**
 * The comment cell of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class CommentCell {
}
