/*
 * Keeps the last selection indices and the last deleted name in static fields shared by every
 * caller. Each call replaces the previous value, and the context argument is never read.
 */
package core.macro.record.actions;

import emo.system.AppContext;

/**
 * Records sheet selections and deleted names (macro recorder).
 */
public final class SelectionNotifier {

    /**
     * Holds the caller's own array, not a copy, so later changes to it show in getLastIndices. It
     * is null until apply runs.
     */
    private static int[] lastIndices;
    private static String lastDeleted;

    private SelectionNotifier() {
    }

    public static void apply(AppContext app, int[] indices) {
        lastIndices = indices;
    }

    public static void deleteNamed(AppContext app, String name) {
        lastDeleted = name;
    }

    public static int[] getLastIndices() {
        return lastIndices;
    }

    public static String getLastDeleted() {
        return lastDeleted;
    }
}
