package app.sheet.format.style;

import app.model.sheet.SheetModel;
import app.style.CellStyle;

/**
 * Styles for cells that take typed input.
 */
public class CellStyleHelper {

    private CellStyleHelper() {
    }

    /** The style that typed input takes on the sheet: the style of its active cell. */
    public static CellStyle getInputStyle(SheetModel sheet) {
        return sheet == null ? null : sheet.getCellStyle(sheet.getActiveRow(), sheet.getActiveColumn());
    }
}
