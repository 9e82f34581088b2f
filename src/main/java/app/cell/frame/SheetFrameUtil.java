package app.cell.frame;

import app.core.sheet.Sheet;
import app.model.sheet.Workbook;
import emo.system.WindowEntry;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Geometry of the cells in a sheet's frame (the top of a row and the left of a column, summing
 * the visible heights and widths) and the windows open on a workbook.
 */
public class SheetFrameUtil {

    /** The cursor of the sheet frame when no tool sets another. */
    public static Cursor defaultCursor = Cursor.getDefaultCursor();

    private static final Map<Workbook, List<WindowEntry>> WINDOWS = new WeakHashMap<>();

    /** y of the top of row {@code row}, counted from row {@code fromRow}. */
    public static int getRowTop(Sheet sheet, int fromRow, int row) {
        int y = 0;
        for (int r = fromRow; r < row; r++) {
            if (!sheet.isRowHidden(r)) {
                y += sheet.getRowHeight(r);
            }
        }
        return y;
    }

    /** x of the left of column {@code col}, counted from column {@code fromCol}. */
    public static int getColumnLeft(Sheet sheet, int fromCol, int col) {
        int x = 0;
        for (int c = fromCol; c < col; c++) {
            if (!sheet.isColumnHidden(c)) {
                x += sheet.getColumnWidth(c);
            }
        }
        return x;
    }

    /** Registers a window opened on the workbook. */
    public static synchronized void addWindow(Workbook book, WindowEntry window) {
        WINDOWS.computeIfAbsent(book, k -> new ArrayList<>()).add(window);
    }

    public static synchronized void removeWindow(Workbook book, WindowEntry window) {
        List<WindowEntry> list = WINDOWS.get(book);
        if (list != null) {
            list.remove(window);
        }
    }

    /** The windows open on the workbook. */
    public static synchronized WindowEntry[] getWindows(Workbook book) {
        List<WindowEntry> list = WINDOWS.get(book);
        return list == null ? new WindowEntry[0] : list.toArray(new WindowEntry[0]);
    }
}
