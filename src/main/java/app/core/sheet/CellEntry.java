package app.core.sheet;

import app.calc.cell.FormulaCell;

/**
 * Cell entry.
 */
public class CellEntry {

    private Object value;
    private String key;

    public Object getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public Object getAttr(int i) {
        return null;
    }

    public CellEntry withValue(FormulaCell formulaCell) {
        return null;
    }
}
