package app.model.sheet;

import static emo.system.Values.*;

/**
 * The ActiveEditor of the spreadsheet model.
 */
public class ActiveEditor {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public java.awt.Component getComponent() {
        Object v = vget(values, vkey("Component"));
        return v instanceof java.awt.Component ? (java.awt.Component) v : null;
    }

    public void dispose() {
        values.put("dispose", new Object[] {});
    }

    public Object getEditor() {
        return vget(values, vkey("Editor"));
    }

    /** Ends the edit: {@code commit} keeps the input; the editor is disposed either way. */
    public void stopEditing(boolean commit) {
        values.put("committed", commit);
        dispose();
    }

    public app.model.sheet.SheetModel getSheetModel() {
        Object v = vget(values, vkey("SheetModel"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }
}
