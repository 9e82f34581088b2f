package app.cell.comment;

/**
 * Cell comment editor.
 */
public class CellCommentEditor {


}
