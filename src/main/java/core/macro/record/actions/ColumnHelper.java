package core.macro.record.actions;

import emo.system.AppContext;

/**
 * Records the column width set on the selected columns (macro recorder).
 */
public final class ColumnHelper {

    private static int last = -1;

    private ColumnHelper() {
    }

    /** Records the column width just applied to the selected columns. */
    public static void apply(AppContext app, int value) {
        last = value;
    }

    public static int getLast() {
        return last;
    }
}
