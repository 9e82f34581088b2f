package app.sheet.pivot.layout;

import java.util.Vector;

/**
 * HeaderArea of the sheet (app.sheet.pivot.layout).
 */
public class HeaderArea {
    private int size;

    public int getSize() {
        return size;
    }

    public Object collectItemsAt(Vector p0, int p1) {
        return null;
    }
}
