package app.model.data;

import static emo.system.Values.*;

/**
 * The Updatable of the spreadsheet model.
 */
public class Updatable {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public int getId() {
        return (int) vnum(values, vkey("Id"));
    }

    /** Takes the attributes that the parser holds; the binder is the document they belong to. */
    public void update(app.common.data.ReferenceParser parser, emo.doors.DataBinder binder) {
        values.put(vkey("Attributes"), parser);
    }
}
