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
    AppContext appContext;

    public MediaLocator() {
    }

    public MediaLocator(AppContext appContext, int n) {
        this.appContext = appContext;
    }

    public void replacePath(String stringValue, String stringValue2) {
    }

    public void discardLast() {
    }

    public void addEdit(Change change) {
    }

    public static Object createRangeRef(String stringValue, int n, int n2, int n3, int n4, int n5) {
        return null;
    }

    public static String getLocation(Object objectValue, int n, int n2, int n3) {
        return null;
    }

    public static Object createInfo(Object objectValue, Vector vector, int n) {
        return null;
    }

    public static Object locate(String stringValue, int n, int n2, int n3) {
        return null;
    }

    public void recordDeletion(int n, int n2) {
    }

    public static Object describe(String stringValue, Vector vector, int n) {
        return null;
    }
}
