package app.model.sheet;

import static emo.system.Values.*;

/**
 * The LinkHost of the spreadsheet model.
 */
public class LinkHost {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public emo.doors.undo.Change addCellLink(emo.doors.CellData a0, app.hyperlink.CellLink a1) {
        values.put("addCellLink", new Object[] {a0, a1});
        return (emo.doors.undo.Change) vget(values, vkey("CellLink"));
    }

    public emo.doors.undo.Change addLinkObject(emo.doors.CellData a0, Object a1) {
        values.put("addLinkObject", new Object[] {a0, a1});
        return (emo.doors.undo.Change) vget(values, vkey("LinkObject"));
    }
}
