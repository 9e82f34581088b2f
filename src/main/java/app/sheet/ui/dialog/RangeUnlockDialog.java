/*
 * Holds the parent, workbook and vector given to its constructor in private fields and offers no
 * accessors for them.
 */
package app.sheet.ui.dialog;

import java.util.Vector;

/**
 * RangeUnlockDialog of the sheet (app.sheet.ui.dialog).
 */
public class RangeUnlockDialog {
    private Vector vector;
    private Object workbook;
    private Object parent;

    public RangeUnlockDialog(Object parent, Object workbook, Vector vector) {
        this.parent = parent;
        this.workbook = workbook;
        this.vector = vector;
    }
}
