package emo.sheet;

import emo.system.AppContext;

/**
 * Resets the per-program state of the data handlers before a workbook loads them.
 */
public final class SheetSetup {

    private static AppContext lastReset;

    private SheetSetup() {
    }

    public static void reset(AppContext app) {
        lastReset = app;
    }

    public static AppContext getLastReset() {
        return lastReset;
    }
}
