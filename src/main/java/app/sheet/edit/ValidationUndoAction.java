/*
 * Swaps a cell block of one document between two snapshots on several sheets: undo writes
 * cellsBefore into doorRange and redo writes cellsAfter, each only after the base Change accepts
 * the call. Both lists are indexed like sheetIndexes.
 */
package app.sheet.edit;

import emo.doors.CellRange;
import emo.doors.undo.Change;
import java.util.ArrayList;

/**
 * ValidationUndoAction of the sheet (app.sheet.edit).
 */
public class ValidationUndoAction extends Change {
    private ArrayList cellsAfter;
    private ArrayList cellsBefore;
    private CellRange doorRange;
    private int[] sheetIndexes;
    private String documentName;
    private Object context;

    /**
     * context must be an AppContext, because putCells casts it. cellsBefore and cellsAfter need
     * one CellData[][] for each entry of sheetIndexes, in the same order.
     */
    public ValidationUndoAction(Object context, String documentName, int[] sheetIndexes, CellRange doorRange, ArrayList cellsBefore, ArrayList cellsAfter) {
        this.context = context;
        this.documentName = documentName;
        this.sheetIndexes = sheetIndexes;
        this.doorRange = doorRange;
        this.cellsBefore = cellsBefore;
        this.cellsAfter = cellsAfter;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        putCells(cellsBefore);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        putCells(cellsAfter);
        return true;
    }

    /**
     * Puts the cells of the snapshot (DoorCache.snapshotCells: the range's cells of each sheet of
     * sheetIndexes, before or after DoorCache.insertObjects filled it) back into the range; the
     * RowDeleteTask around them computes the range again.
     */
    private void putCells(ArrayList snapshot) {
        // The workbook is looked up by documentName on each call, not kept, so each undo or redo
        // reaches whichever document has that name at the time.
        app.model.sheet.Workbook book = ((emo.system.AppContext) context).getDocumentManager().getDocument(documentName).getWorkbook();
        for (int i = 0; i < sheetIndexes.length; i++) {
            app.model.sheet.SheetModel sheet = book.getSheet(sheetIndexes[i]);
            emo.doors.CellData[][] cells = (emo.doors.CellData[][]) snapshot.get(i);
            for (int r = 0; r < cells.length; r++) {
                for (int c = 0; c < cells[r].length; c++) {
                    emo.doors.CellData cell = cells[r][c];
                    // Indexes are offsets from the range's top left: with doorRange starting at
                    // row 4, column 2, cells[1][3] goes to row 5, column 5. A null entry clears
                    // the cell, and other cells go in as clones.
                    sheet.setCell(doorRange.getStartRow() + r, doorRange.getStartColumn() + c,
                            cell == null ? null : (emo.doors.CellData) ((emo.doors.CellAttribute) cell).clone());
                }
            }
        }
    }
}
