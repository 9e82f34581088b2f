package app.common;

import app.model.sheet.SheetModel;
import emo.system.AppContext;

import java.awt.Component;
import java.awt.Font;

/**
 * Sheet geometry helpers: sums of column widths and row heights (hidden ones count 0), sizes at
 * the sheet's zoom, column names and fonts of cell text.
 */
public class SheetUtil {

    /** Sum of the widths of columns from..to, times {@code scale}. */
    public static int columnWidthSum(SheetModel sheet, int from, int to, float scale) {
        long sum = 0;
        for (int c = from; c <= to; c++) {
            if (!sheet.isColumnHidden(c)) {
                sum += sheet.getColumnWidth(c);
            }
        }
        return (int) (sum * scale);
    }

    /** Sum of the heights of rows from..to, times {@code scale}. */
    public static int rowHeightSum(SheetModel sheet, int from, int to, float scale) {
        long sum = 0;
        for (int r = from; r <= to; r++) {
            if (!sheet.isRowHidden(r)) {
                sum += sheet.getRowHeight(r);
            }
        }
        return (int) (sum * scale);
    }

    public static int scaledColumnWidth(SheetModel sheet, int col) {
        return sheet.isColumnHidden(col) ? 0 : Math.round(sheet.getColumnWidth(col) * sheet.getZoom() / 100f);
    }

    public static int scaledRowHeight(SheetModel sheet, int row) {
        return sheet.isRowHidden(row) ? 0 : Math.round(sheet.getRowHeight(row) * sheet.getZoom() / 100f);
    }

    /** True for an index that names something (indexes start at 0). */
    public static boolean isValidIndex(int index) {
        return index >= 0;
    }

    /** Appends the letters of the 0-based column (0 A, 25 Z, 26 AA). */
    public static void appendColumnName(StringBuffer sb, int col) {
        StringBuilder name = new StringBuilder();
        for (int c = col + 1; c > 0; c = (c - 1) / 26) {
            name.insert(0, (char) ('A' + (c - 1) % 26));
        }
        sb.append(name);
    }

    /** The font of the given family (a name or a Font) at the given size. */
    public static Font createFont(Object family, float size) {
        if (family instanceof Font) {
            return ((Font) family).deriveFont(size);
        }
        return new Font(family == null ? Font.SANS_SERIF : family.toString(), Font.PLAIN, 1).deriveFont(size);
    }

    /** Repaints the active view of the main control. */
    public static void refresh(AppContext context) {
        Object view = context == null ? null : context.getActiveView();
        if (view instanceof Component) {
            ((Component) view).repaint();
        }
    }
}
