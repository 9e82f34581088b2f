package emo.ss1.undo;

import emo.doors.undo.Change;

/**
 * Undo record for the view state of a sheet around an edit: the active cell and the selected
 * ranges as they were before ({@code before} true) or after the edit. It keeps them so that the
 * undo manager can put the cursor and selection back when it undoes or redoes the list.
 */
public class SheetStateEdit extends Change {
    private Object sheet;
    private final Object activeCell;
    private final Object selectedRanges;
    private final boolean before;

    public SheetStateEdit(Object sheet, Object activeCell, Object selectedRanges, boolean before) {
        this.sheet = sheet;
        this.activeCell = activeCell;
        this.selectedRanges = selectedRanges;
        this.before = before;
    }

    public Object getSheet() {
        return sheet;
    }

    public Object getActiveCell() {
        return activeCell;
    }

    public Object getSelectedRanges() {
        return selectedRanges;
    }

    public boolean isBefore() {
        return before;
    }

    @Override
    public void dispose() {
        super.dispose();
        sheet = null;
    }
}
