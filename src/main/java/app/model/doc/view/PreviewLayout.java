package app.model.doc.view;

import static emo.system.Values.*;

/**
 * The PreviewLayout of the spreadsheet model.
 */
public class PreviewLayout {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public void setPageStart(long a0) {
        values.put(vkey("PageStart"), a0);
    }

    public int getSavedState() {
        return (int) vnum(values, vkey("SavedState"));
    }

    public void restore(emo.system.AppContext a0, app.core.text.model.TextDocument a1, int a2) {
        values.put("restore", new Object[] {a0, a1, a2});
    }
}
