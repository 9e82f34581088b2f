package app.input;

import emo.ebeans.InstantBar;

import java.awt.Dimension;

/**
 * The instant bar shown as a popup over the sheet view, next to the selection.
 */
public class BarPopup extends InstantBar {

    public BarPopup(int kind) {
        super(kind);
    }

    /** Shows the bar at (x, y) in the view; ctrl tells that Ctrl was held, which shows it at once. */
    public void showAt(SheetView view, int x, int y, boolean ctrl) {
        if (getParent() != view) {
            view.add(this);
        }
        Dimension size = getPreferredSize();
        setBounds(x, y, size.width, size.height);
        setVisible(true);
        view.repaint(x, y, size.width, size.height);
    }
}
