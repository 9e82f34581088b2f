package core.ui.bar.state;

import emo.system.AppContext;
import java.awt.Color;

/**
 * Tells the tool bar the tab colour of the active sheet.
 */
public final class TabColorNotifier {

    private TabColorNotifier() {
    }

    public static void colorChanged(AppContext app, Color color) {
        if (app != null) {
            app.putClientProperty("tab.color", color);
        }
    }
}
