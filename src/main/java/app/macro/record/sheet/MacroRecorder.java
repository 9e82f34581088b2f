package app.macro.record.sheet;

import emo.system.AppContext;

/**
 * Class macro recorder used by the sheet program.
 */
public class MacroRecorder {
    public static void recordDragMove(AppContext appContext, int n, int n2, int n3, int n4, int n5, int n6) {
    }

    public static void recordInsertCut(AppContext appContext, int n, int n2, int n3, int n4, int n5, int n6, boolean flag) {
    }
}
