package core.cell;

import app.model.sheet.SheetModel;

/**
 * A formula held by a cell: the reference it is bound to and the sheet it is on.
 */
public class CellFormula implements Cloneable {

    /** The index of the reference (sheet, range or name) the formula is bound to; -1 for none. */
    protected int refIndex = -1;
    /** The sheet the formula is on. */
    protected SheetModel sheet;

    public int getRefIndex() {
        return refIndex;
    }

    public void setRefIndex(int refIndex) {
        this.refIndex = refIndex;
    }

    public SheetModel getSheet() {
        return sheet;
    }

    /**
     * A copy of the formula bound to the given reference and placed on the given sheet, moved by
     * rowOffset rows and columnOffset columns (the caller's references are then shifted by the
     * formula code); oldRef is the reference the copy leaves.
     */
    public CellFormula clone(int refIndex, int oldRef, SheetModel sheet, int rowOffset, int columnOffset) {
        try {
            CellFormula copy = (CellFormula) super.clone();
            copy.refIndex = refIndex;
            copy.sheet = sheet;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
