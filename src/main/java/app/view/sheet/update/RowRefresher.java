/*
 * Records row changes as AppContext client properties: the new height under "rows.height" and the
 * hidden state under "rows.hidden". Both methods are skipped for a null context.
 */
package app.view.sheet.update;

import emo.system.AppContext;
import java.util.Vector;

/**
 * Tells a window that row heights or hidden rows changed.
 */
public final class RowRefresher {


    private RowRefresher() {
    }

    public static void heightChanged(AppContext app, Vector ranges, int height) {
        if (app != null) {
            app.putClientProperty("rows.height", height);
        }
    }

    public static void hiddenChanged(AppContext app, boolean hidden) {
        if (app != null) {
            app.putClientProperty("rows.hidden", hidden);
        }
    }
}
