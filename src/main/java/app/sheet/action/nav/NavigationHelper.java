package app.sheet.action.nav;

import app.input.SheetView;
import app.ref.CellRef;
import emo.doors.CellRange;

import java.util.Vector;

/**
 * Helpers of Go To: collecting the ranges a typed reference or name stands for.
 */
public final class NavigationHelper {

    private NavigationHelper() {
    }

    /** Adds the range of ref (a single cell when it has no second corner) to ranges. */
    public static void addRange(Vector ranges, CellRef ref) {
        if (ranges == null || ref == null) {
            return;
        }
        int row2 = ref.row2 != -1 ? ref.row2 : ref.row1;
        int col2 = ref.col2 != -1 ? ref.col2 : ref.col1;
        ranges.add(new CellRange(Math.min(ref.row1, row2), Math.min(ref.col1, col2), Math.max(ref.row1, row2),
                Math.max(ref.col1, col2)));
    }

    /**
     * A reference into another workbook: this view selects nothing, and the keyboard focus goes
     * back to the view.
     */
    public static void selectExternal(SheetView view) {
        if (view != null) {
            view.requestFocus();
        }
    }
}
