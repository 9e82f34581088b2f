package app.model.cell;

import static emo.system.Values.*;

/**
 * The SharedFormula of the spreadsheet model.
 */
public class SharedFormula {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public int getStartColumn() {
        return (int) vnum(values, vkey("StartColumn"));
    }

    public int getStartRow() {
        return (int) vnum(values, vkey("StartRow"));
    }

    public int getFormula() {
        return (int) vnum(values, vkey("Formula"));
    }
}
