package app.sheet.formula;

import app.style.CellStyle;

/**
 * CellEvaluator of the sheet (app.sheet.formula).
 */
public class CellEvaluator {
    private CellStyle style;
    private boolean lenient;

    public CellEvaluator() {

    }

    public void setLenient(boolean p0) {
        this.lenient = p0;
    }

    public double parseNumber(String p0, Object p1, int p2, int p3) {
        // GEN
        return 0.0;
    }

    public CellStyle getStyle() {
        return style;
    }
}
