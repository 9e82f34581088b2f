package app.cell.comment;

import app.model.sheet.SheetModel;

/**
 * Removes the comment of a cell (the Delete Comment command).
 */
public class CellCommentEditor {

    /** Removes the comment of the cell from the sheet's drawing layer, as one undo step. */
    public static void remove(SheetModel sheet, int row, int col) {
        DocFlags layer = sheet.getObjectLayer();
        if (layer == null || !layer.hasComment(row, col)) {
            return;
        }
        // as View > Delete Comment: the cell's comment goes (its object stays for Undo to show again)
        app.ss.util.EmbedSSUtil.postWorkbookEdit(app.cell.data.CommentStore.deleteComments(sheet, row, col, row, col, 5),
                sheet.getWorkbook(), "\u6e05\u9664\u5355\u5143\u683c\u6279\u6ce8");
    }
}
