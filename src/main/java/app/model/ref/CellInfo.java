package app.model.ref;

import static emo.system.Values.*;

/**
 * The CellInfo of the spreadsheet model.
 */
public class CellInfo {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public int getAttributes() {
        return (int) vnum(values, vkey("Attributes"));
    }
}
