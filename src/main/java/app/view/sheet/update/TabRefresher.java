package app.view.sheet.update;

import emo.system.AppContext;
import java.util.Vector;

/**
 * Tells the sheet tabs of a window to repaint.
 */
public final class TabRefresher {


    private TabRefresher() {
    }

    public static void refresh(AppContext app) {
        if (app != null) {
            app.putClientProperty("tabs.changed", Boolean.TRUE);
        }
    }
}
