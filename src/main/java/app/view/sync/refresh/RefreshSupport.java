package app.view.sync.refresh;

import emo.system.AppContext;

/**
 * Class refresh support used by the sheet program.
 */
public class RefreshSupport {
    public static void refreshFile(AppContext appContext, String path, boolean applyChanges) {
    }
}
