package app.formula;

import app.sheet.edit.CellInfo;

/**
 * Class value range cursor used by the sheet program.
 */
public class ValueRangeCursor {
    CellInfo value;

    public CellInfo getValue() {
        return value;
    }

    public boolean next() {
        return false;
    }
}
