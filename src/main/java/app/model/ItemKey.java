package app.model;

import static emo.system.Values.*;

/**
 * The ItemKey of the spreadsheet model.
 */
public class ItemKey {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public ItemKey() {
    }

    /** The key of item itemIndex of field fieldIndex (-1 for the data fields' entry). */
    public ItemKey(int fieldIndex, int itemIndex) {
        values.put(vkey("FieldIndex"), fieldIndex);
        values.put(vkey("ItemIndex"), itemIndex);
    }

    public int getFieldIndex() {
        return (int) vnum(values, vkey("FieldIndex"));
    }

    public int getItemIndex() {
        return (int) vnum(values, vkey("ItemIndex"));
    }
}
