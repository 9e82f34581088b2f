package app.sheet.edit;

import emo.doors.CellRange;
import emo.doors.undo.Change;
import java.util.ArrayList;

/**
 * ValidationUndoAction of the sheet (app.sheet.edit).
 */
public class ValidationUndoAction extends Change {
    private ArrayList arrayListSnapshotCells2;
    private ArrayList arrayListSnapshotCells;
    private CellRange cellRangeFindDoorAt;
    private int[] iArr;
    private String documentName;
    private Object p0;

    public ValidationUndoAction(Object p0, String documentName, int[] iArr, CellRange cellRangeFindDoorAt, ArrayList arrayListSnapshotCells, ArrayList arrayListSnapshotCells2) {
        this.p0 = p0;
        this.documentName = documentName;
        this.iArr = iArr;
        this.cellRangeFindDoorAt = cellRangeFindDoorAt;
        this.arrayListSnapshotCells = arrayListSnapshotCells;
        this.arrayListSnapshotCells2 = arrayListSnapshotCells2;
    }
}
