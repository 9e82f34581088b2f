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
    /**
     * The cell at row n, column n2 with its text as shown in General format: a formula shows its
     * result, a whole number shows no decimals.
     */
    public static c find(SheetModel sheet, int n, int n2) {
        c cell = new c();
        cell.row = n;
        cell.column = n2;
        Object v = sheet == null ? null : sheet.getCellValue(n, n2);
        if (v instanceof app.model.sheet.Formula) {
            v = ((app.model.sheet.Formula) v).getValue();
        }
        if (v instanceof Number && ((Number) v).doubleValue() == Math.rint(((Number) v).doubleValue())
                && !Double.isInfinite(((Number) v).doubleValue())) {
            v = ((Number) v).longValue();
        }
        cell.setText(v == null ? "" : String.valueOf(v));
        return cell;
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

    /** The font of cells of the style, for measuring their text (its style is the cell style). */
    public static FontInfo getFontInfo(SheetModel sheet, CellStyle style) {
        FontInfo info = new FontInfo();
        info.style = style;
        return info;
    }

    public static TextRenderContext getRenderContext(CellStyle style) {
        return null;
    }

    /** The number format the style gives cells of the sheet ("General" when it has none). */
    public static Object getFormatContext(SheetModel sheetModel, CellStyle cellStyle) {
        return cellStyle != null && cellStyle.numberFormat != null ? cellStyle.numberFormat : "General";
    }

    /** The text of the value in the style and its width in the style's font. */
    public static FormatResult format(int row, Object value, CellStyle cs, Object objectValue, int n, boolean flag) {
        FormatResult r = new FormatResult();
        r.text = value == null ? "" : value instanceof Double && ((Double) value) == Math.rint((Double) value)
                ? String.valueOf(((Double) value).longValue()) : String.valueOf(value);
        java.awt.Font font = cs != null && cs.font != null ? cs.font : new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12);
        java.awt.Graphics g = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics();
        r.width = g.getFontMetrics(font).stringWidth((String) r.text);
        g.dispose();
        return r;
    }
}
