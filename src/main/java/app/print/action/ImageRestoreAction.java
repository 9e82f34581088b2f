package app.print.action;

import app.ss.util.ValueUtil;

import app.calc.cell.FormulaCell;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

import emo.sheet.PivotContainer;
import emo.system.AppContext;

import java.util.HashMap;
import java.util.Vector;

/**
 * Undoable class that swaps the object arrays of all sheets of a workbook.
 *
 */
public class ImageRestoreAction extends emo.doors.undo.UndoableEdit {

    /** Saved object arrays, keyed by sheet index */
    private HashMap savedImages;

    /** Handle for the application context */
    private AppContext sheet;

    /** Index used to look the workbook up again */
    private int sheetIndex;

    /**
     * Constructs a new undo instance for the sheets of the workbook.
     *
     * @param model - the workbook
     */
    public ImageRestoreAction(Workbook model) {
        super();
        // The workbook is found again by this index on each swap.
        sheetIndex = model.getIndex();

        savedImages = new HashMap();
        sheet = model.getOwner().getAppContext();

        // Copy each sheet's objects, keyed by sheet index
        Vector images = model.getSheets();
        int c = images.size();
        for (int idx = 0; idx < c; idx++) {
            SheetModel sheet = (SheetModel) images.get(idx);
            // Keys are boxed sheet indices; swapImages looks entries up with the same boxed
            // values.
            savedImages.put(sheet.getIndex(),
                    (FormulaCell[]) ValueUtil.deepCopy(((PivotContainer) sheet)
                            .getCellObjects()));
        }
    }

    /**
     * Undo the edit event.
     *
     * @return <code>true</code> if successful
     */
    @Override
    public boolean undo() {
        if (super.undo()) {
            swapImages();
            return true;
        }

        return false;
    }

    /**
     * Redo the edit event.
     *
     * @return <code>true</code> if successful
     */
    @Override
    public boolean redo() {
        if (super.redo()) {
            swapImages();
            return true;
        }

        return false;
    }

    /** Swap current objects with stored state objects. */
    private void swapImages() {
        int idx, c;

        // This reads the field sheet; the local SheetModel of the same name is declared only
        // below.
        Workbook model = sheet.getBooks()
                .getBookAt(sheetIndex).getWorkbook();
        HashMap oldImages = new HashMap();
        SheetModel sheet;
        Object SID;

        // Save the current objects and restore the stored ones
        Vector images = model.getSheets();
        c = images.size();
        for (idx = 0; idx < c; idx++) {
            sheet = (SheetModel) images.get(idx);
            SID = sheet.getIndex();
            // The current objects are copied before the stored array is installed, so the next
            // swap can restore them. A sheet whose index has no saved entry is given null.
            oldImages.put(SID,
                    (FormulaCell[]) ValueUtil.deepCopy(((PivotContainer) sheet)
                            .getCellObjects()));
            ((PivotContainer) sheet).setCellObjects(
                    (FormulaCell[]) savedImages.get(SID));
        }

        // Keep the previous objects for the next swap
        savedImages = oldImages;
    }

    /** Release resources */
    @Override
    public void dispose() {
        super.dispose();

        if (savedImages != null) {
            savedImages.clear();
            savedImages = null;
        }

        sheet = null;
    }
}
