package app.chart.ops.pagebreak;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

import java.util.TreeSet;
import java.util.Vector;

/**
 * The manual page breaks of a sheet, edited at a cell: a row break above the cell's row and a
 * column break left of its column. The breaks are kept by the sheet (getRowBreaks and
 * getColumnBreaks, ascending Vectors of Integer), where the page setup's undo, the print layout and
 * the view read them.
 */
public class PageBreakOverlay {

    private final Object owner;
    private final int row;
    private final int col;

    private PageBreakOverlay(Object owner, int row, int col) {
        this.owner = owner;
        this.row = row;
        this.col = col;
    }

    /** The breaks of the sheet, edited at (row, col). */
    public static PageBreakOverlay forSheet(SheetModel sheet, int row, int col) {
        return new PageBreakOverlay(sheet, row, col);
    }

    /** The breaks of the workbook's sheets (used to reset them all). */
    public static PageBreakOverlay forWorkbook(Workbook book) {
        return new PageBreakOverlay(book, -1, -1);
    }

    /** The sheet's row breaks (index 0) and column breaks (index 1); none for a workbook. */
    @SuppressWarnings("unchecked")
    private static TreeSet<Integer>[] breaksOf(Object sheet) {
        TreeSet<Integer>[] b = new TreeSet[] {new TreeSet<Integer>(), new TreeSet<Integer>()};
        if (sheet instanceof SheetModel) {
            Vector rows = ((SheetModel) sheet).getRowBreaks();
            Vector columns = ((SheetModel) sheet).getColumnBreaks();
            for (int i = 0; rows != null && i < rows.size(); i++) {
                b[0].add(((Number) rows.get(i)).intValue());
            }
            for (int i = 0; columns != null && i < columns.size(); i++) {
                b[1].add(((Number) columns.get(i)).intValue());
            }
        }
        return b;
    }

    /** Writes the breaks back to the sheet. */
    private static void store(Object sheet, TreeSet<Integer>[] b) {
        if (sheet instanceof SheetModel) {
            ((SheetModel) sheet).setRowBreaks(new Vector<Integer>(b[0]));
            ((SheetModel) sheet).setColumnBreaks(new Vector<Integer>(b[1]));
            ((SheetModel) sheet).setBreaksChanged(true);
        }
    }

    /** Row breaks (index 0) or column breaks (index 1) of the sheet. */
    public static int[] getBreaks(SheetModel sheet, int axis) {
        return breaksOf(sheet)[axis].stream().mapToInt(Integer::intValue).toArray();
    }

    public boolean hasPageBreak() {
        TreeSet<Integer>[] b = breaksOf(owner);
        return b[0].contains(row) || b[1].contains(col);
    }

    public void insertRowBreak() {
        if (row > 0) {
            TreeSet<Integer>[] b = breaksOf(owner);
            b[0].add(row);
            store(owner, b);
        }
    }

    public void insertColumnBreak() {
        if (col > 0) {
            TreeSet<Integer>[] b = breaksOf(owner);
            b[1].add(col);
            store(owner, b);
        }
    }

    public void removeRowBreak() {
        TreeSet<Integer>[] b = breaksOf(owner);
        b[0].remove(row);
        store(owner, b);
    }

    public void removeColumnBreak() {
        TreeSet<Integer>[] b = breaksOf(owner);
        b[1].remove(col);
        store(owner, b);
    }

    /** Removes all manual breaks (of every sheet of a workbook when made for one). */
    public void reset() {
        if (owner instanceof Workbook) {
            for (Object s : ((Workbook) owner).getSheets()) {
                store(s, breaksOf(null));
            }
        }
        store(owner, breaksOf(null));
    }
}
