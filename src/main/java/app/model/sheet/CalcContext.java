package app.model.sheet;

import static emo.system.Values.*;

/**
 * The CalcContext of the spreadsheet model.
 */
public class CalcContext {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public Integer getProperty(int id, Object objectValue) {
        Object v = vget(values, vkey("Property", id, objectValue));
        return v instanceof Integer ? (Integer) v : null;
    }
}
