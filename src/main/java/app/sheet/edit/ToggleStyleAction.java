package app.sheet.edit;

import app.model.sheet.Workbook;
import emo.doors.undo.Change;
import java.util.Vector;

/**
 * ToggleStyleAction of the sheet (app.sheet.edit).
 */
public class ToggleStyleAction extends Change {
    private int style;
    private Vector pendingDoors;
    private Workbook workbook;

    public ToggleStyleAction(Workbook workbook, Vector pendingDoors, int style) {
        this.workbook = workbook;
        this.pendingDoors = pendingDoors;
        this.style = style;
    }
}
