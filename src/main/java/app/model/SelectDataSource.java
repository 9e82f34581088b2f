package app.model;

import static emo.system.Values.*;

/**
 * The SelectDataSource of the spreadsheet model.
 */
public class SelectDataSource {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public int getFirstColumn() {
        return (int) vnum(values, vkey("FirstColumn"));
    }

    public int getHeaderRow() {
        return (int) vnum(values, vkey("HeaderRow"));
    }

    public int getLastColumn() {
        return (int) vnum(values, vkey("LastColumn"));
    }
}
