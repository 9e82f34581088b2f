package app.print.action;

import app.overlay.OverlayHelper;
import app.ss.util.ValueUtil;

import app.model.sheet.SheetModel;

import emo.file.print.PrintSettings;

import java.util.Vector;

/**
 * Undoable class for handling print options.
 *
 */
public class PrintOptionsAction extends emo.doors.undo.UndoableEdit {

    /** Overlay helper reference */
    private OverlayHelper helper;

    /** Saved hidden row list of the sheet */
    private Vector savedHeaders;

    /** Saved hidden column list of the sheet */
    private Vector savedFooters;

    /** Saved gridlines display state for printing */
    private boolean savedGridlines;

    /** Saved print scale */
    private int savedScale;

    /** Model of the current sheet */
    private SheetModel sheetObject;

    /**
     * Creates an undoable task class for print options on the specified sheet.
     *
     * @param sheetObject the sheet whose print options are saved
     */
    public PrintOptionsAction(
            SheetModel sheetObject) {
        super();
        this.sheetObject = sheetObject;
        PrintSettings ps = sheetObject.getPrintSettings();
        savedGridlines = ps.isPrintGridlines();
        // The scale is saved as the raw int from PrintSettings, with no conversion.
        savedScale = ps.getScale();

        // The hidden row and column lists are copied only here. Later swaps hand the vectors over
        // directly.
        savedHeaders = ValueUtil
                .deepCopy(sheetObject.getHiddenRows());
        savedFooters = ValueUtil
                .deepCopy(sheetObject.getHiddenColumns());
    }

    /** Undo the edit event */
    @Override
    public boolean undo() {
        if (super.undo()) {
            swapPrintOptions();
            return true;
        }
        return false;
    }

    /** Redo the edit event */
    @Override
    public boolean redo() {
        if (super.redo()) {
            swapPrintOptions();
            return true;
        }
        return false;
    }

    /**
     * Swaps the saved print options with the sheet's current ones.
     */
    private void swapPrintOptions() {

        // The print settings are fetched from the sheet again on each swap.
        PrintSettings ps = sheetObject.getPrintSettings();
        boolean gridlines = ps.isPrintGridlines();
        int scale = ps.getScale();

        // These are the sheet's own vectors, not copies. They become the saved state once the
        // stored ones are set.
        Vector  headers = sheetObject.getHiddenRows();
        Vector    footers = sheetObject.getHiddenColumns();

        // Apply stored settings
        ps.setPrintGridlines(savedGridlines);
        ps.setScale(savedScale);
        sheetObject.setHiddenColumns(savedFooters);
        sheetObject.setHiddenRows(savedHeaders);

        // Mark the sheet data as changed
        sheetObject.markChanged(268435456L);

        savedGridlines = gridlines;
        savedScale = scale;
        savedHeaders = headers;
        savedFooters = footers;
    }

    @Override
    public void dispose() {
        super.dispose();
        sheetObject = null;

        savedHeaders = null;
        savedFooters = null;

        helper = null;
    }

}
