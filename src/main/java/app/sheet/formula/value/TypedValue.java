package app.sheet.formula.value;

import emo.doors.value.CellValue;

/**
 * TypedValue of the sheet (app.sheet.formula.value).
 */
public class TypedValue extends CellValue {
    private int kind;

    public static TypedValue of(int p0) {
        // GEN
        return null;
    }

    public int getKind() {
        return kind;
    }
}
