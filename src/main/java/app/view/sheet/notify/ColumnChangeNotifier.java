/*
 * Records column changes on a window's AppContext as client properties: the hidden state under
 * "columns.hidden", a new width under "columns.width" and a flag under "columns.widthChanged".
 * Each method does nothing when the context is null.
 */
package app.view.sheet.notify;

import emo.system.AppContext;
import java.util.Vector;

/**
 * Tells a window that column widths or hidden columns changed.
 */
public final class ColumnChangeNotifier {


    private ColumnChangeNotifier() {
    }

    public static void notifyHidden(AppContext app, boolean hidden) {
        if (app != null) {
            app.putClientProperty("columns.hidden", hidden);
        }
    }

    /**
     * Only the width is stored, boxed to an Integer for the property.
     */
    public static void notifyResized(AppContext app, Vector ranges, int width) {
        if (app != null) {
            app.putClientProperty("columns.width", width);
        }
    }

    public static void notifyWidthChanged(AppContext app) {
        if (app != null) {
            app.putClientProperty("columns.widthChanged", Boolean.TRUE);
        }
    }
}
