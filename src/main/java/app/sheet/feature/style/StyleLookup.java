package app.sheet.feature.style;

import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.style.CellStyle;

/**
 * Finds the style that a cell is shown with.
 */
public final class StyleLookup {

    private StyleLookup() {
    }

    /** The style of the cell at row, col of sheet, or null when the sheet gives none. */
    public static CellStyle getStyle(SheetModel sheet, int row, int col) {
        return sheet == null ? null : sheet.getCellStyle(row, col);
    }

    /**
     * The style the cell is shown with: its own style, or the default style of the workbook when it
     * has none.
     */
    public static CellStyle getEffectiveStyle(StyleTable table, SheetModel sheet, int row, int col) {
        CellStyle style = getStyle(sheet, row, col);
        if (style == null && sheet != null && sheet.getWorkbook() != null) {
            style = sheet.getWorkbook().getDefaultStyle();
        }
        return style;
    }
}
