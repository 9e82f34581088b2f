package app.window.layout.pane;

import emo.system.AppContext;

/**
 * Class pane manager used by the sheet program.
 */
public class PaneManager {
    public static void refresh(AppContext mainControl) {
    }
}
