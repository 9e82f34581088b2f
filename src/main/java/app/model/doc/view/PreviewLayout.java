package app.model.doc.view;

import static emo.system.Values.*;

/**
 * The PreviewLayout of the spreadsheet model.
 */
public class PreviewLayout {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public void setPageStart(long pageStart) {
        values.put(vkey("PageStart"), pageStart);
    }

    public int getSavedState() {
        return (int) vnum(values, vkey("SavedState"));
    }

    public void restore(emo.system.AppContext appContext, app.core.text.model.TextDocument textDocument, int mode) {
        values.put("restore", new Object[] {appContext, textDocument, mode});
    }
}
