package app.cell.data.track.state;

import app.input.SheetView;

/**
 * Selection tracker.
 */
public class SelectionTracker {

    public static void update(SheetView sheetView, int i, int i2) {
    }
}
