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
    public static c find(SheetModel sheetModel, int n, int n2) {
        return null;
    }

    public static Object getFormatSource(SheetModel sheetModel, CellStyle cellStyle) {
        return null;
    }

    public static Object getFormatArg(CellStyle cellStyle) {
        return null;
    }

    public static Object lookupSheet(SheetModel sheetModel, CellStyle cellStyle) {
        return null;
    }

    public static Object lookupStyle(CellStyle cellStyle) {
        return null;
    }

    public static FontInfo getFontInfo(SheetModel sheetModel, CellStyle cellStyle) {
        return null;
    }

    public static TextRenderContext getRenderContext(CellStyle cellStyle) {
        return null;
    }

    public static Object getFormatContext(SheetModel sheetModel, CellStyle cellStyle) {
        return null;
    }
}
