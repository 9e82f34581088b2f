package app.print.action;

import app.model.sheet.SheetModel;
import emo.doors.undo.Change;
import emo.sheet.PivotContainer;
import java.util.Vector;

/**
 * Class format undo action used by the sheet program.
 */
public class FormatUndoAction extends Change {
    SheetModel sheetModel;
    Vector vector;
    PivotContainer pivotContainer;

    public FormatUndoAction() {
    }

    public FormatUndoAction(SheetModel sheetModel, Vector vector, int n) {
        this.sheetModel = sheetModel;
        this.vector = vector;
    }

    public FormatUndoAction(PivotContainer pivotContainer, Vector vector, int n) {
        this.pivotContainer = pivotContainer;
        this.vector = vector;
    }
}
