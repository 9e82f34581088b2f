package app.sheet.feature.style;

import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.style.CellStyle;

/**
 * StyleLookup of the sheet (app.sheet.feature.style).
 */
public class StyleLookup {

    public static int getStyle(SheetModel p0, int p1, int p2) {
        // GEN
        return 0;
    }

    public static CellStyle getEffectiveStyle(StyleTable p0, SheetModel p1, int p2, int p3) {
        // GEN
        return null;
    }
}
