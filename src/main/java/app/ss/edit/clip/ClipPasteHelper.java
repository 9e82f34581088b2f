package app.ss.edit.clip;

import emo.system.AppContext;

/**
 * Class clip paste helper used by the sheet program.
 */
public class ClipPasteHelper {
    AppContext iMainControl;

    public Object performAction(Object objectValue, int n, int n2) {
        return null;
    }

    public AppContext getIMainControl() {
        return iMainControl;
    }
}
