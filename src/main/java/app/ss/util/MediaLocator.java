package app.ss.util;

import emo.doors.undo.Change;
import emo.system.AppContext;
import java.util.Vector;

/**
 * Class media locator used by the sheet program.
 */
public class MediaLocator {
    public static char CELL_MARK;
    public static final int EMBED_MARK = 1015;
    AppContext app;

    public MediaLocator() {
    }

    public MediaLocator(AppContext app, int n) {
        this.app = app;
    }

    public void replacePath(String stringValue, String stringValue2) {
    }

    public void discardLast() {
    }

    public void addEdit(Change change) {
    }

    public static Object createRangeRef(String str, int left, int top, int right, int bottom, int n) {
        return null;
    }

    public static String getLocation(Object objectValue, int row, int col, int n) {
        return null;
    }

    public static Object createInfo(Object objectValue, Vector _dvd, int n) {
        return null;
    }

    public static Object locate(String text, int row, int column, int n) {
        return null;
    }

    public void recordDeletion(int docId, int n) {
    }

    public static String describe(String shrew, Vector sel_list, int n) {
        return null;
    }

    // F16: allowed
    private boolean allowed = true;

    /** Whether edits may be recorded now (false while an undo or redo runs). */
    public boolean isAllowed() {
        return allowed;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }
}
