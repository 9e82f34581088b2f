package app.model.sheet;

import static emo.system.Values.*;

/**
 * The ZoomController of the spreadsheet model.
 */
public class ZoomController {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public void setTarget(Object target) {
        values.put(vkey("Target"), target);
    }

    public int getZoomRatio() {
        return (int) vnum(values, vkey("ZoomRatio"));
    }
}
