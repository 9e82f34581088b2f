package app.sheet.edit.action;

import app.model.sheet.SheetModel;
import emo.doors.CellData;
import emo.doors.undo.Change;

/**
 * RestoreObjectChange of the sheet (app.sheet.edit.action): the undo record of an object attribute
 * (p3: 32716 an object, 32709 a comment) taken off a cell; undo puts the attribute's value back,
 * redo takes it off again.
 */
public class RestoreObjectChange extends Change {
    private int p33;
    private int curCol3;
    private int curRow3;
    private SheetModel sheetModel3;
    private int cln;
    private int p3;
    private int curCol;
    private int curRow;
    private SheetModel sheetModel;
    /** The attribute's value on the cell before it was taken off. */
    private int value = -1;

    public RestoreObjectChange(SheetModel sheetModel, int curRow, int curCol, int p3, int cln) {
        this.sheetModel = sheetModel;
        this.curRow = curRow;
        this.curCol = curCol;
        this.p3 = p3;
        this.cln = cln;
        keep(sheetModel, curRow, curCol, p3);
    }

    public RestoreObjectChange(SheetModel sheetModel, int curRow, int curCol, int p3) {
        this.sheetModel3 = sheetModel;
        this.curRow3 = curRow;
        this.curCol3 = curCol;
        this.p33 = p3;
        keep(sheetModel, curRow, curCol, p3);
    }

    private void keep(SheetModel sheet, int row, int col, int attribute) {
        CellData cell = sheet == null ? null : sheet.getCell(row, col);
        value = cell == null ? -1 : cell.getAttribute(attribute);
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        SheetModel sheet = sheetModel != null ? sheetModel : sheetModel3;
        int row = sheetModel != null ? curRow : curRow3, col = sheetModel != null ? curCol : curCol3;
        int attribute = sheetModel != null ? p3 : p33;
        if (attribute == 32709 && sheet.getObjectContainer() != null) {
            // a comment: the cell is one of the drawing layer's comment cells again
            sheet.getObjectContainer().addComment(row, col, value);
        } else if (sheet.getCell(row, col) != null) {
            sheet.getCell(row, col).setAttribute(attribute, 0, value);
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        if (sheetModel != null) {
            sheetModel.removeCellAttribute(curRow, curCol, p3, cln);
        } else {
            sheetModel3.removeCellAttribute(curRow3, curCol3, p33, 0);
        }
        return true;
    }
}
