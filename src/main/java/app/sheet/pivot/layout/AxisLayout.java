package app.sheet.pivot.layout;

import java.util.Vector;

/**
 * AxisLayout of the sheet (app.sheet.pivot.layout).
 */
public class AxisLayout {
    private boolean empty;

    public boolean isEmpty() {
        return empty;
    }

    public Object collectItems(int p0, int p1, Vector p2) {
        return null;
    }

    public Object selectRange(int p0, Vector p1, int p2, int p3) {
        return null;
    }

    public Object findPosition(int p0, int p1, int p2) {
        return null;
    }
}
