package app.sheet.pivot.layout;

import app.core.model.PivotItem;
import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * PivotEdit of the sheet (app.sheet.pivot.layout).
 */
public class PivotEdit extends Change {
    private Object startRow;
    private Object startCol;
    private SheetModel targetView;
    private Object savedModel;
    private PivotItem obj;
    private SheetModel view;
    private PivotItem sourceObj;

    public PivotEdit(PivotItem sourceObj, SheetModel view) {
        this.sourceObj = sourceObj;
        this.view = view;
    }

    public PivotEdit(PivotItem obj, Object savedModel, SheetModel view, Object startCol, Object startRow) {
        this.obj = obj;
        this.savedModel = savedModel;
        this.targetView = view;
        this.startCol = startCol;
        this.startRow = startRow;
        this.added = !java.util.Arrays.asList(view.getPivots()).contains(obj);
    }

    /** obj was not on its sheet yet (a table moved or copied to it): undo takes it off, redo puts it back. */
    private boolean added;

    /** A table taken off its sheet (sourceObj) is put back by undo and taken off again by redo. */
    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        if (sourceObj != null) {
            ((emo.sheet.PivotContainer) view).addPivot(sourceObj);
        }
        if (added) {
            ((emo.sheet.PivotContainer) targetView).removePivot(obj);
        }
        swapModel();
        return true;
    }

    /** A table given a new model (obj, the model before in savedModel) takes back the other one. */
    private void swapModel() {
        if (obj instanceof CellStyleFactory && savedModel instanceof app.pivot.field.CellSet) {
            Object now = ((CellStyleFactory) obj).getModel();
            ((CellStyleFactory) obj).setModel((app.pivot.field.CellSet) savedModel);
            savedModel = now;
        }
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        if (sourceObj != null) {
            ((emo.sheet.PivotContainer) view).removePivot(sourceObj);
        }
        if (added) {
            ((emo.sheet.PivotContainer) targetView).addPivot(obj);
        }
        swapModel();
        return true;
    }
}
