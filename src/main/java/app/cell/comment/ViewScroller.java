package app.cell.comment;

import java.awt.Rectangle;
import javax.swing.JComponent;

/**
 * Scrolls a sheet view so that a point being dragged to stays visible.
 */
public class ViewScroller {

    /** Scrolls the view (a component) so that (x, y) is visible. */
    public static void scrollTo(Object view, int sheetIndex, int x, int y) {
        if (view instanceof JComponent) {
            ((JComponent) view).scrollRectToVisible(new Rectangle(x, y, 1, 1));
        }
    }
}
