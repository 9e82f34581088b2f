package b.a2.j.fill;

import app.input.SheetView;
import app.overlay.AutoFillHandler;

/**
 * Sorts the rows under a header row by one column, as the sort entries of an autofilter list do.
 */
public class SortHandler {

    private SortHandler() {
    }

    /**
     * Sorts the list under the header row by column, ascending or descending, through the
     * program's own sort (Data > Sort Ascending / Descending): the list around the cell only,
     * hidden rows left in place, one undo step.
     */
    public static void sortColumn(SheetView view, int headerRow, int column, boolean ascending) {
        AutoFillHandler.fillCommitted(view, headerRow, column, !ascending);
    }
}
