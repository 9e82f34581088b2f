package app.model;

import static emo.system.Values.*;

/**
 * The HeaderItem of the spreadsheet model.
 */
public class HeaderItem {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public boolean isTotal() {
        return vflag(values, vkey("Total"));
    }

    public int getFieldIndex() {
        return (int) vnum(values, vkey("FieldIndex"));
    }

    public int getItemIndex() {
        return (int) vnum(values, vkey("ItemIndex"));
    }
}
