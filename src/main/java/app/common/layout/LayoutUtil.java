package app.common.layout;

import app.calc.cell.FormulaCell;
import app.core.sheet.Sheet;
import app.core.text.model.TextDocument;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Geometry helpers of the comment and chart code: cell positions on a sheet (sums of the visible
 * column widths and row heights), fonts and text widths, the chart template folder, and the
 * relayout of a cell's text.
 */
public class LayoutUtil {

    private static final FontMetrics[] NONE = new FontMetrics[0];

    /** x of the left edge of column {@code col}, counted from column {@code fromCol}. */
    public static int getColumnX(Sheet sheet, int fromCol, int col) {
        int x = 0;
        for (int c = fromCol; c < col; c++) {
            if (!sheet.isColumnHidden(c)) {
                x += sheet.getColumnWidth(c);
            }
        }
        return x;
    }

    /** y of the bottom edge of row {@code row}, counted from row {@code fromRow}. */
    public static int getRowY(Sheet sheet, int fromRow, int row) {
        int y = 0;
        for (int r = fromRow; r <= row; r++) {
            if (!sheet.isRowHidden(r)) {
                y += sheet.getRowHeight(r);
            }
        }
        return y;
    }

    /** True for an object id that names an object (ids start at 0). */
    public static boolean isValidId(int id) {
        return id >= 0;
    }

    /** The folder of the chart templates, under the user's home folder. */
    public static String getTemplateDir() {
        return System.getProperty("user.home") + File.separator + "templates" + File.separator;
    }

    /** The layout node of an element: the element itself. */
    public static Object findNode(Object element) {
        return element;
    }

    /** The font of the given name and style (Font.PLAIN/BOLD/ITALIC) at size x scale. */
    public static Font getFont(String name, int style, int size, float scale) {
        return new Font(name == null ? Font.SANS_SERIF : name, style, Math.max(1, Math.round(size * scale)));
    }

    public static FontMetrics getFontMetrics(Font font) {
        return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics().getFontMetrics(font);
    }

    /** Width of the text: Asian characters measured with the first font, others with the second. */
    public static int getTextWidth(String text, FontMetrics asian, FontMetrics latin) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            w += (c > 0x2e80 ? asian : latin).charWidth(c);
        }
        return w;
    }

    /** Lays the cell's text out again from the given offset. */
    public static void layout(TextDocument doc, FormulaCell cell, long from) {
        doc.markChanged();
    }

    /**
     * Applies the chart style kept in a template row to a chart: the style word read from the
     * template's row is written to the chart's style record.
     */
    public static void applyChartStyle(emo.doors.CellData template, int row, app.model.sheet.SheetModel chartSheet,
            int chartId) {
        int style = app.ss.util.GraphicUtil.readStyle(template, row, 196608, 16209);
        app.ss.util.GraphicUtil.writeStyle(chartSheet, chartId, 196608, 16209, style);
    }
}
