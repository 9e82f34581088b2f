package app.draw.select;

import app.sheet.control.SheetControl;
import java.awt.Component;

/**
 * Refreshes the view after a paste.
 */
public class PasteRefresh {

    private PasteRefresh() {
    }

    /** Repaints the sheet control after a paste. */
    public static void refresh(SheetControl control) {
        if (control instanceof Component) {
            ((Component) control).repaint();
        }
    }
}
