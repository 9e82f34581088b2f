package core.macro.record.actions;

import emo.system.AppContext;

/**
 * Records the row height set on the selected rows (macro recorder).
 */
public final class RowHelper {

    private static int last = -1;

    private RowHelper() {
    }

    /** Records the row height just applied to the selected rows. */
    public static void apply(AppContext app, int value) {
        last = value;
    }

    public static int getLast() {
        return last;
    }
}
