package app.sheet.edit;

import app.model.sheet.SheetModel;
import emo.doors.CellRange;

/**
 * UndoEntry of the sheet (app.sheet.edit).
 */
public class UndoEntry {
    private CellRange tmpRng;
    private int nid;
    private int oid;
    private SheetModel gz;
    private FillPlanner p0;

    public UndoEntry(FillPlanner p0, SheetModel gz, int oid, int nid, CellRange tmpRng) {
        this.p0 = p0;
        this.gz = gz;
        this.oid = oid;
        this.nid = nid;
        this.tmpRng = tmpRng;
    }
}
