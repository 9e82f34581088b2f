package b.a2.j.fill;

import app.input.SheetView;
import app.model.sheet.SheetModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts the rows under a header row by one column, as the sort entries of an autofilter list do.
 */
public class SortHandler {

    private SortHandler() {
    }

    /**
     * Sorts rows headerRow+1 to the sheet's last row by column, ascending or descending. Numbers
     * come before texts, and empty cells go last in both directions. Whole rows move, from the
     * first column to the sheet's last column.
     */
    public static void sortColumn(SheetView view, int headerRow, int column, boolean ascending) {
        SheetModel sheet = view.getSheet();
        if (sheet == null) {
            return;
        }
        int first = headerRow + 1;
        int last = sheet.getLastRow();
        int lastColumn = Math.max(sheet.getLastColumn(), column);
        if (last <= first) {
            return;
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        for (int r = first; r <= last; r++) {
            Object[] values = new Object[lastColumn + 1];
            for (int c = 0; c <= lastColumn; c++) {
                values[c] = sheet.getCellValue(r, c);
            }
            rows.add(values);
        }
        Collections.sort(rows, new Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) {
                return compareValues(a[column], b[column], ascending);
            }
        });
        for (int i = 0; i < rows.size(); i++) {
            Object[] values = rows.get(i);
            for (int c = 0; c <= lastColumn; c++) {
                sheet.setCellValue(first + i, c, values[c]);
            }
        }
    }

    static int compareValues(Object a, Object b, boolean ascending) {
        boolean emptyA = a == null || "".equals(a);
        boolean emptyB = b == null || "".equals(b);
        if (emptyA || emptyB) {
            return emptyA == emptyB ? 0 : emptyA ? 1 : -1;
        }
        int result;
        if (a instanceof Number && b instanceof Number) {
            result = Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (a instanceof Number) {
            result = -1;
        } else if (b instanceof Number) {
            result = 1;
        } else {
            result = a.toString().compareToIgnoreCase(b.toString());
        }
        return ascending ? result : -result;
    }
}
