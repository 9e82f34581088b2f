/*
 * Reads the key attribute of the cell at curRow, curCol once, at construction, so it must be built
 * before the removal. Undo and redo each act only after the base Change accepts the call.
 */
package app.sheet.edit.action;

import app.model.sheet.SheetModel;
import emo.doors.CellData;
import emo.doors.undo.Change;

/**
 * RestoreObjectChange of the sheet (app.sheet.edit.action): made before a cell's object
 * attribute is removed, it keeps the attribute's value; undo puts it back (for 32709 the cell's
 * comment), redo removes it again.
 */
public class RestoreObjectChange extends Change {
    private int cln;
    private int key;
    private int curCol;
    private int curRow;
    private SheetModel sheetModel;
    private final int value;

    public RestoreObjectChange(SheetModel sheetModel, int curRow, int curCol, int key, int cln) {
        this.sheetModel = sheetModel;
        this.curRow = curRow;
        this.curCol = curCol;
        this.key = key;
        this.cln = cln;
        CellData cell = sheetModel.getCell(curRow, curCol);
        // When there is no cell at that place, the kept value is -1, and undo writes that back as
        // it is.
        this.value = cell == null ? -1 : cell.getAttribute(key);
    }

    public RestoreObjectChange(SheetModel sheetModel, int curRow, int curCol, int key) {
        // cln defaults to 0, which is the value redo passes to removeCellAttribute.
        this(sheetModel, curRow, curCol, key, 0);
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        // The comment path goes through the object container and does not need the cell. Other
        // keys are written back only if the cell still exists; otherwise undo changes nothing.
        if (key == 32709) {
            sheetModel.getObjectContainer().addComment(curRow, curCol, value);
        } else if (sheetModel.getCell(curRow, curCol) != null) {
            sheetModel.getCell(curRow, curCol).setAttribute(key, 0, value);
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        sheetModel.removeCellAttribute(curRow, curCol, key, cln);
        return true;
    }
}
