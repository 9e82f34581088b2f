package app.ss.edit.clip;

import emo.system.AppContext;

/**
 * Class clip paste helper used by the sheet program.
 */
public class ClipPasteHelper {
    AppContext iMainControl;

    public Object performAction(Object value, int eventId, int subId) {
        return null;
    }

    public AppContext getIMainControl() {
        return iMainControl;
    }
}
