package app.sheet.formula;

import app.model.sheet.SheetModel;
import app.style.CellStyle;

/**
 * NameEvaluator of the sheet (app.sheet.formula).
 */
public class NameEvaluator {
    private CellStyle style;

    public double parseNumber(String p0, SheetModel p1, int p2, int p3) {
        // GEN
        return 0.0;
    }

    public CellStyle getStyle() {
        return style;
    }
}
