package app.sheet.pivot.layout;

import app.core.model.PivotItem;
import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * PivotEdit of the sheet (app.sheet.pivot.layout).
 */
public class PivotEdit extends Change {
    private Object p4;
    private Object p3;
    private SheetModel view4;
    private Object p1;
    private PivotItem obj;
    private SheetModel view;
    private PivotItem sourceObj;

    public PivotEdit(PivotItem sourceObj, SheetModel view) {
        this.sourceObj = sourceObj;
        this.view = view;
    }

    public PivotEdit(PivotItem obj, Object p1, SheetModel view, Object p3, Object p4) {
        this.obj = obj;
        this.p1 = p1;
        this.view4 = view;
        this.p3 = p3;
        this.p4 = p4;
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
            ((emo.sheet.PivotContainer) view4).removePivot(obj);
        }
        swapModel();
        return true;
    }

    /** A table given a new model (obj, the model before in p1) takes back the other one. */
    private void swapModel() {
        if (obj instanceof CellStyleFactory && p1 instanceof app.pivot.field.CellSet) {
            Object now = ((CellStyleFactory) obj).getModel();
            ((CellStyleFactory) obj).setModel((app.pivot.field.CellSet) p1);
            p1 = now;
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
            ((emo.sheet.PivotContainer) view4).addPivot(obj);
        }
        swapModel();
        return true;
    }
}
