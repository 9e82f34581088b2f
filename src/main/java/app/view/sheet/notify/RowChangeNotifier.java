/*
 * Flags a row height change by setting "rows.heightChanged" to TRUE on the window's AppContext,
 * skipping a null context.
 */
package app.view.sheet.notify;

import emo.system.AppContext;
import java.util.Vector;

/**
 * Tells a window that row heights changed.
 */
public final class RowChangeNotifier {


    private RowChangeNotifier() {
    }

    public static void notifyHeightChanged(AppContext app) {
        if (app != null) {
            app.putClientProperty("rows.heightChanged", Boolean.TRUE);
        }
    }
}
