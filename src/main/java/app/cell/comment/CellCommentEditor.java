package app.cell.comment;

import app.model.sheet.SheetModel;

/**
 * Removes the comment of a cell (the Delete Comment command).
 */
public class CellCommentEditor {

    /** Removes the comment of the cell from the sheet's drawing layer. */
    public static void remove(SheetModel sheet, int row, int col) {
        DocFlags layer = sheet.getObjectLayer();
        if (layer == null) {
            return;
        }
        int number = layer.getCommentNumber(row, col);
        if (number >= 0 && layer.getObject(number) != null) {
            layer.removeObject(layer.getObject(number), 0);
        }
        layer.removeComment(row, col);
    }
}
