package app.clip.paste;

import emo.doors.undo.Change;
import emo.system.AppContext;

import java.util.Vector;

/**
 * The record of a cell move for the share log: the changes a paste made, grouped by kind (one
 * vector per kind), kept with the main control they belong to.
 */
public class CellRecordAction extends Change {

    private final AppContext context;
    private final Vector[] records;

    public CellRecordAction(AppContext context, Vector[] records) {
        this.context = context;
        this.records = records == null ? new Vector[0] : records;
    }

    public AppContext getContext() {
        return context;
    }

    public Vector[] getRecords() {
        return records;
    }

    /** Number of records of all kinds. */
    public int size() {
        int n = 0;
        for (Vector v : records) {
            n += v == null ? 0 : v.size();
        }
        return n;
    }
}
