package b.a2.j.undo;

import app.model.sheet.SheetModel;
import b.a2.j.action.CellAttributeChange;

/**
 * Undo step of a paste for one cell attribute over a block of cells; it works as
 * CellAttributeChange: built before the model changes, undo restores the saved values.
 */
public class CellAttributeEdit extends CellAttributeChange {

    public CellAttributeEdit(SheetModel sheet, int startRow, int startColumn, int endRow,
            int endColumn, int key) {
        super(sheet, startRow, startColumn, endRow, endColumn, key);
    }
}
