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
    private Object context;

    public ValidationUndoAction(Object context, String documentName, int[] iArr, CellRange cellRangeFindDoorAt, ArrayList arrayListSnapshotCells, ArrayList arrayListSnapshotCells2) {
        this.context = context;
        this.documentName = documentName;
        this.iArr = iArr;
        this.cellRangeFindDoorAt = cellRangeFindDoorAt;
        this.arrayListSnapshotCells = arrayListSnapshotCells;
        this.arrayListSnapshotCells2 = arrayListSnapshotCells2;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        putCells(arrayListSnapshotCells);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        putCells(arrayListSnapshotCells2);
        return true;
    }

    /**
     * Puts the cells of the snapshot (DoorCache.snapshotCells: the range's cells of each sheet of
     * iArr, before or after DoorCache.insertObjects filled it) back into the range; the
     * RowDeleteTask around them computes the range again.
     */
    private void putCells(ArrayList snapshot) {
        app.model.sheet.Workbook book = ((emo.system.AppContext) context).getDocumentManager().getDocument(documentName).getWorkbook();
        for (int i = 0; i < iArr.length; i++) {
            app.model.sheet.SheetModel sheet = book.getSheet(iArr[i]);
            emo.doors.CellData[][] cells = (emo.doors.CellData[][]) snapshot.get(i);
            for (int r = 0; r < cells.length; r++) {
                for (int c = 0; c < cells[r].length; c++) {
                    emo.doors.CellData cell = cells[r][c];
                    sheet.setCell(cellRangeFindDoorAt.getStartRow() + r, cellRangeFindDoorAt.getStartColumn() + c,
                            cell == null ? null : (emo.doors.CellData) ((emo.doors.CellAttribute) cell).clone());
                }
            }
        }
    }
}
