package app.print.action;

import app.doors.obj.DocObject;
import app.overlay.PrintRangeManager;
import app.sheet.recalc.RangeTracker;
import app.ss.util.ValueUtil;

import app.calc.cell.FormulaCell;
import app.model.sheet.Workbook;

import emo.ss1.cell.ValueHolder;
import emo.system.AppContext;

import java.util.Vector;

/**
 * Action class for synchronizing workbook objects
 */
public class ObjectSyncAction extends emo.doors.undo.UndoableEdit {

    /** The application context */
    private AppContext sheet;

    /** Index used to look the workbook up again */
    private int sheetIndex;

    /**
     * Collection of saved document objects used for state management
     */
    private Vector savedObjects;

    public ObjectSyncAction(Workbook model) {
        super();

        // Only the index and the context are kept. The workbook is looked up again on every swap.
        sheetIndex = model.getIndex();
        sheet = model.getOwner().getAppContext();

        // Copy the document objects for state management
        savedObjects = ValueUtil.deepCopy(model.getObjectList());
    }

    @Override
    public boolean undo() {
        // The swap runs only when super.undo succeeds. applyChanges serves both undo and redo
        // because it exchanges the two states.
        if (super.undo()) {
            applyChanges();
            return true;
        }
        return false;
    }

    @Override
    public boolean redo() {
        if (super.redo()) {
            applyChanges();
            return true;
        }
        return false;
    }

    /**
     * Collects any objects that were changed between this collection and the
     * specified collection into a pair of new collections.
     *
     * @param sourceObjects the source collection of objects
     * @param targetObjects the target collection of objects
     * @param sourceChanges collection to receive changed objects from source
     *                      collection
     * @param targetChanges collection to receive changed objects from target
     *                      collection
     */
    private void collectMatches(Vector sourceObjects, Vector targetObjects,
                                Vector sourceChanges, Vector targetChanges) {

        FormulaCell sourceObj;
        FormulaCell targetObj;
        int sourceSize = sourceObjects.size();
        int targetSize = targetObjects.size();

        // Each source object pairs with at most the first matching target, while one target can
        // pair with several sources. Both output vectors grow together, so their sizes are always
        // equal.
        for (int i = 0; i < sourceSize; i++) {
            sourceObj = (DocObject) sourceObjects.get(i);

            for (int j = 0; j < targetSize; j++) {
                targetObj = (DocObject) targetObjects.get(j);

                // Pair objects of the same type, name and range whose values differ
                if (sourceObj.getType() == targetObj.getType() && sourceObj.isNamed(targetObj.getName()) &&
                        sourceObj.matchesRange(targetObj.getRange()) &&
                        !((ValueHolder) sourceObj.getValue())
                                .equals((ValueHolder) targetObj.getValue())) {
                    sourceChanges.add(sourceObj);
                    targetChanges.add(targetObj);
                    break;
                }
            }
        }
    }

    /**
     * Applies the saved objects and keeps the current ones for the next swap
     */
    private void applyChanges() {
        Workbook model = sheet.getBooks().getBookAt(sheetIndex).getWorkbook();
        // The current list is copied before replaceAll2, so it still holds the pre-swap state when
        // it is stored below.
        Vector currentObjects = ValueUtil.deepCopy(model.getObjectList());
        Vector changedObjects = new Vector();
        Vector savedChangedObjects = new Vector();

        // Collect changed objects
        collectMatches(currentObjects, savedObjects,
                changedObjects, savedChangedObjects);

        int changeCount = changedObjects.size();
        if (changeCount > 0) {
            // changeCount fits both arrays because collectMatches adds to both vectors in pairs.
            FormulaCell[] changed =
                    (FormulaCell[]) changedObjects.toArray(new FormulaCell[changeCount]);
            // The changed current objects are passed before the replacement, and their saved
            // counterparts after it, each with different flags.
            RangeTracker.updateObjects(model, changed, false, false);
        }

        // Update actual objects
        PrintRangeManager m = PrintRangeManager.getOrCreate(model, true);
        m.replaceAll2(savedObjects);

        if (changeCount > 0) {
            FormulaCell[] changed =
                    (FormulaCell[]) savedChangedObjects.toArray(new FormulaCell[changeCount]);
            RangeTracker.updateObjects(model, changed, true, true);
        }

        // Store current state
        savedObjects = currentObjects;

        // Notify the change listener, if any
        if (this.sheet.changeListener != null) {
            this.sheet.changeListener.fireChange(2);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        if (savedObjects != null) {
            savedObjects.removeAllElements();
            savedObjects = null;
        }
        sheet = null;
    }
}
