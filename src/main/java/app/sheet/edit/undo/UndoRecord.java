package app.sheet.edit.undo;

import app.model.sheet.FilterSource;
import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * The undoable change of the auto filter of a sheet when rows or columns are inserted or deleted:
 * it keeps a copy of the filter from before the change and the filter the change left, with the
 * filter's shown rows, span and hidden rows (sheet property 216) that the change shifts.
 */
public class UndoRecord extends Change {
    private final SheetModel sheet;
    private final FilterSource before;
    private FilterSource after;
    private boolean removed;
    private final int[][] rowsBefore;
    private int[][] rowsAfter;

    public UndoRecord(SheetModel sheet, FilterSource before) {
        this.sheet = sheet;
        this.before = before;
        this.rowsBefore = filterRows(null);
    }

    /** Copies the three slots of sheet property 216, then puts the given copies (when not null) in their place. */
    private int[][] filterRows(int[][] put) {
        int[][] rows = new int[3][];
        for (int i = 0; i < 3; i++) {
            rows[i] = sheet.getWorkbook().getSheetProperty(sheet.getSheetIndex(), 216, i).clone();
            if (put != null) {
                sheet.getWorkbook().setSheetProperty(sheet.getSheetIndex(), 216, i, put[i].clone());
            }
        }
        return rows;
    }

    /** The change removed the filter of the sheet. */
    public void markRemoved() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        after = sheet.getFilterSource();
        sheet.setFilterSource(before);
        rowsAfter = filterRows(rowsBefore);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        sheet.setFilterSource(removed ? null : after);
        filterRows(rowsAfter);
        return true;
    }
}
