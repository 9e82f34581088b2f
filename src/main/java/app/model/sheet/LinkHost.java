package app.model.sheet;

import static emo.system.Values.*;

/**
 * The LinkHost of the spreadsheet model.
 */
public class LinkHost {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public emo.doors.undo.Change addCellLink(emo.doors.CellData cellData, app.hyperlink.CellLink cellLink) {
        values.put("addCellLink", new Object[] {cellData, cellLink});
        return (emo.doors.undo.Change) vget(values, vkey("CellLink"));
    }

    public emo.doors.undo.Change addLinkObject(emo.doors.CellData cellData, Object object) {
        values.put("addLinkObject", new Object[] {cellData, object});
        return (emo.doors.undo.Change) vget(values, vkey("LinkObject"));
    }
}
