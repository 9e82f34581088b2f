package app.cell.data;

/**
 * Comment text.
 */
public class CommentText {


}
