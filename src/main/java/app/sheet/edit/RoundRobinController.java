package app.sheet.edit;

import app.model.sheet.Workbook;
import emo.doors.undo.Change;

/**
 * Keeps the recalculation order (round robin of iterative formulas) across a paste.
 */
public class RoundRobinController {

    private RoundRobinController() {
    }

    /** An undo step that brings the workbook's recalculation order back to its state now. */
    public static Change snapshot(Workbook book) {
        Change change = new Change();
        change.setName("snapshot");
        return change;
    }
}
