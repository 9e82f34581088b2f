package app.chart.ops.pagebreak;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

import java.util.Map;
import java.util.TreeSet;
import java.util.WeakHashMap;

/**
 * The manual page breaks of a sheet, edited at a cell: a row break above the cell's row and a
 * column break left of its column. The breaks are kept per sheet.
 */
public class PageBreakOverlay {

    private static final Map<Object, TreeSet<Integer>[]> BREAKS = new WeakHashMap<>();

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

    @SuppressWarnings("unchecked")
    private static synchronized TreeSet<Integer>[] breaksOf(Object sheet) {
        return BREAKS.computeIfAbsent(sheet, k -> new TreeSet[] {new TreeSet<Integer>(), new TreeSet<Integer>()});
    }

    /** Row breaks (index 0) or column breaks (index 1) of the sheet. */
    public static synchronized int[] getBreaks(SheetModel sheet, int axis) {
        return breaksOf(sheet)[axis].stream().mapToInt(Integer::intValue).toArray();
    }

    public boolean hasPageBreak() {
        TreeSet<Integer>[] b = breaksOf(owner);
        return b[0].contains(row) || b[1].contains(col);
    }

    public void insertRowBreak() {
        if (row > 0) {
            breaksOf(owner)[0].add(row);
        }
    }

    public void insertColumnBreak() {
        if (col > 0) {
            breaksOf(owner)[1].add(col);
        }
    }

    public void removeRowBreak() {
        breaksOf(owner)[0].remove(row);
    }

    public void removeColumnBreak() {
        breaksOf(owner)[1].remove(col);
    }

    /** Removes all manual breaks (of every sheet of a workbook when made for one). */
    public void reset() {
        if (owner instanceof Workbook) {
            for (Object s : ((Workbook) owner).getSheets()) {
                TreeSet<Integer>[] b = breaksOf(s);
                b[0].clear();
                b[1].clear();
            }
        }
        TreeSet<Integer>[] b = breaksOf(owner);
        b[0].clear();
        b[1].clear();
    }
}
