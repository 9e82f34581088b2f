package app.model.sheet;

import static emo.system.Values.*;

/**
 * The AttrEvent of the spreadsheet model.
 */
public class AttrEvent {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public long getChangeMask() {
        return (long) vnum(values, vkey("ChangeMask"));
    }
}
