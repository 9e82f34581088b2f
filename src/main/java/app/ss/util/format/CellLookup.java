package app.ss.util.format;

import app.font.FontInfo;
import app.model.sheet.SheetModel;
import app.style.CellStyle;
import app.text.render.TextRenderContext;
import emo.ss1.e.c;

/**
 * Class cell lookup used by the sheet program.
 */
public class CellLookup {
    public static c find(SheetModel sheet, int n, int n2) {
        return null;
    }

    public static Object getFormatSource(SheetModel sheetModel, CellStyle cs) {
        return null;
    }

    public static Object getFormatArg(CellStyle cs) {
        return null;
    }

    public static Object lookupSheet(SheetModel sheet, CellStyle style) {
        return null;
    }

    public static Object lookupStyle(CellStyle style) {
        return null;
    }

    public static FontInfo getFontInfo(SheetModel sheet, CellStyle style) {
        return null;
    }

    public static TextRenderContext getRenderContext(CellStyle style) {
        return null;
    }

    public Object getFormatContext(SheetModel sheetModel, CellStyle cellStyle) {
        return null;
    }

    public static FormatResult format(int row, Object value, CellStyle cs, Object objectValue, int n, boolean flag) {
        return null;
    }
}
