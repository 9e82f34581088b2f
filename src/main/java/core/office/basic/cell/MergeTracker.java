package core.office.basic.cell;

import app.model.sheet.SheetModel;
import emo.doors.CellRange;
import emo.sheet.SheetTable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the ranges unmerged since the views last redrew them.
 */
public final class MergeTracker {

    private static final List<Object[]> unmerged = new ArrayList<>();

    private MergeTracker() {
    }

    /** Notes that a range was unmerged, so that views showing it can redraw the cells. */
    public static void onUnmerge(SheetTable book, SheetModel sheet, int startRow, int startColumn, int endRow, int endColumn) {
        unmerged.add(new Object[] {book, sheet, new CellRange(startRow, startColumn, endRow, endColumn)});
    }

    public static List<Object[]> takeUnmerged() {
        List<Object[]> out = new ArrayList<>(unmerged);
        unmerged.clear();
        return out;
    }
}
