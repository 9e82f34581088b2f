package app.cell.comment;

import app.model.sheet.SheetModel;

/**
 * The comments of a workbook's cells (Insert, Comment): a comment is the comment object of the
 * sheet's drawing layer, made and edited through the comment mediator of the sheet's view.
 */
public class CommentManager {

    /** Makes the comment of the cell (the sheet's active cell) and starts the edit of its text; false without a view. */
    public boolean addComment(SheetModel sheet, int row, int col) {
        app.input.SheetView view = sheet.getActiveView();
        if (view == null) {
            return false;
        }
        view.getAppContext().insertComment(true);
        return true;
    }
}
