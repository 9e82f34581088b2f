package app.formula;

import app.model.sheet.SheetModel;
import app.sheet.edit.CellInfo;
import emo.doors.value.CellValue;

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

    public boolean begin(SheetModel sheetModel, CellValue val, boolean flag, boolean isDate) {
        return false;
    }
}
