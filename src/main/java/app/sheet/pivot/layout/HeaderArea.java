package app.sheet.pivot.layout;

import java.util.Vector;

/**
 * HeaderArea of the sheet (app.sheet.pivot.layout).
 */
public class HeaderArea {
    private boolean size;

    public boolean getSize() {
        return size;
    }

    public void collectItemsAt(Vector p0, int p1) {
        // GEN
        
    }
}
