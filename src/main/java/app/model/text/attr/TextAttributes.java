package app.model.text.attr;

import static emo.system.Values.*;

/**
 * The TextAttributes of the spreadsheet model.
 */
public class TextAttributes {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public short[] toArray(app.core.text.model.TextDocument textDocument) {
        Object v = vget(values, vkey("toArray", textDocument));
        return v instanceof short[] ? (short[]) v : new short[0];
    }
}
