package app.core.sheet;

import app.calc.cell.FormulaCell;
import emo.doors.CellData;

/**
 * A cell as the clipboard code reads it from a sheet: the cell's data with its value, style and
 * key, and its attributes by id.
 */
public class CellEntry extends CellData {

    public CellEntry() {
    }

    public CellEntry(Object value, int styleIndex) {
        super(value, styleIndex);
    }

    /** An entry over the given cell: the same value and style. */
    public CellEntry(CellData cell) {
        super(cell.getValue(), cell.getStyleIndex());
    }

    /** The attribute of the cell with the given id. */
    public int getAttr(int id) {
        return getAttribute(id);
    }

    /** A copy of the entry that holds the given formula as its value. */
    public CellEntry withValue(FormulaCell formula) {
        return new CellEntry(formula, getStyleIndex());
    }
}
