package app.ss.util;

import emo.system.AppContext;

/**
 * Class command helper used by the sheet program.
 */
public class CommandHelper {
    static int state;

    public static int getState() {
        return state;
    }

    /** The program that holds the active document's undo and refreshes its sheets: the container itself. */
    public static AppContext getActiveUndoManager(AppContext container) {
        return container;
    }
}
