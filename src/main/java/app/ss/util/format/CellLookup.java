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
     * The cell at (row, column) with its text as the cell shows it (in its number format): a
     * formula shows its result, a whole number in General no decimals.
     */
    public static c find(SheetModel sheet, int row, int column) {
        c cell = new c();
        cell.row = row;
        cell.column = column;
        Object v = sheet == null ? null : sheet.getCellValue(row, column);
        if (v instanceof app.model.sheet.Formula) {
            v = ((app.model.sheet.Formula) v).getValue();
        }
        if (v instanceof Number && ((Number) v).doubleValue() == Math.rint(((Number) v).doubleValue())
                && !Double.isInfinite(((Number) v).doubleValue())
                && ((Number) v).doubleValue() >= Long.MIN_VALUE && ((Number) v).doubleValue() < Long.MAX_VALUE) {
            v = ((Number) v).longValue();
        }
        String shown = sheet == null ? null : app.input.SheetView.cellText(sheet, row, column);
        cell.setText(shown != null ? shown : v == null ? "" : String.valueOf(v));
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

    /**
     * The text of the value in the style and its width in the style's font. A number wider than
     * n (n &gt; 0) is fitted: in General rounded to the decimals that fit, else in scientific form;
     * in a number format (objectValue), or with no room, as # over the width.
     */
    public static FormatResult format(int row, Object value, CellStyle cs, Object objectValue, int n, boolean flag) {
        FormatResult r = new FormatResult();
        r.text = value == null ? "" : value instanceof Double && ((Double) value) == Math.rint((Double) value)
                && (Double) value >= Long.MIN_VALUE && (Double) value < Long.MAX_VALUE
                ? String.valueOf(((Double) value).longValue()) : String.valueOf(value);
        java.awt.Font font = cs != null && cs.font != null ? cs.font : new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12);
        java.awt.Graphics g = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics();
        java.awt.FontMetrics fm = g.getFontMetrics(font);
        boolean general = objectValue == null || "General".equalsIgnoreCase(objectValue.toString());
        if (value instanceof Number && !general) {
            r.text = app.format.CellFormatter.format(0, value, 0, objectValue.toString(), null, null, n, flag).getText();
        }
        if (value instanceof Number && n > 0 && fm.stringWidth(r.text) > n) {
            r.text = general ? fitGeneral(((Number) value).doubleValue(), fm, n) : "#".repeat(Math.max(1, n / fm.charWidth('#')));
        }
        r.width = fm.stringWidth(r.text);
        g.dispose();
        return r;
    }

    /** d in General with the most decimals (up to 10) that fit n, else in scientific form, else # over n. */
    private static String fitGeneral(double d, java.awt.FontMetrics fm, int n) {
        for (int k = 10; k >= 0 && !Double.isInfinite(d) && !Double.isNaN(d); k--) {
            String s = new java.math.BigDecimal(d).setScale(k, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
            if (fm.stringWidth(s) <= n && (d == 0 || new java.math.BigDecimal(s).signum() != 0)) {
                return s;
            }
        }
        for (int k = 5; k >= 0; k--) {
            String s = String.format(java.util.Locale.ROOT, "%." + k + "E", d).replaceAll("\\.?0+E", "E");
            if (fm.stringWidth(s) <= n) {
                return s;
            }
        }
        return "#".repeat(Math.max(1, n / fm.charWidth('#')));
    }
}
