package app.model.sheet;

import app.model.object.ObjectValue;
import emo.interfaces.graphics.ISolidObject;

/**
 * The shapes (object cell values) of a sheet. A fill copies object values: detach makes the copy
 * a shape of its own on the target cell, and moveBy shifts its anchor cells with the fill.
 */
public class SheetShapes extends java.util.Vector<Object> {

    /** Makes object (a copy) a shape of its own held by the cell (row, col) of sheet. */
    public void detach(SheetModel sheet, int row, int col, ObjectValue object) {
        if (object == null) {
            return;
        }
        object.setSheet(sheet);
        object.setAttached(false);
        if (!contains(object)) {
            add(object);
        }
    }

    /** Moves the anchor cells of object's shape (held at row, col) by rowDelta rows and colDelta columns. */
    public void moveBy(ObjectValue object, int row, int col, int rowDelta, int colDelta) {
        ISolidObject shape = object == null ? null : object.getSolidObject();
        if (shape == null) {
            return;
        }
        shape.setStartRow(shape.getStartRow() + rowDelta);
        shape.setEndRow(shape.getEndRow() + rowDelta);
        shape.setStartColumn(shape.getStartColumn() + colDelta);
        shape.setEndColumn(shape.getEndColumn() + colDelta);
    }
}
