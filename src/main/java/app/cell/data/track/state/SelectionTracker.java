package app.cell.data.track.state;

import app.input.SheetView;

/**
 * Keeps the view's display of the selection current: after a comment edit the cell outline is
 * drawn again (row and column -1 mean the whole selection).
 */
public class SelectionTracker {

    public static void update(SheetView view, int row, int col) {
        if (view != null) {
            view.repaint();
        }
    }
}
