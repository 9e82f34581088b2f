/*
 * Undoable step that calls owner.finishShift on the workbook every other undo or redo. It starts
 * untoggled, so the first call only sets toggled, and the second clears it and finishes.
 */
package app.sheet.edit;

import app.model.sheet.Workbook;
import emo.doors.al.UndoableAction;

class ToggleRefAction extends UndoableAction {

    final RefShifter owner;
    private Workbook sheet;
    private boolean toggled;

    ToggleRefAction(RefShifter shifter, Workbook sheet) {
        this.owner = shifter;
        this.sheet = sheet;
    }

    // Finishes the shift on every second call
    private void toggle() {
        this.toggled = !this.toggled;

        if (!this.toggled) {
            this.owner.finishShift(this.sheet);
        }
    }

    @Override
    public boolean undo() {
        super.undo();
        this.toggle();
        return true;
    }

    @Override
    public boolean redo() {
        super.redo();
        this.toggle();
        return true;
    }
}
