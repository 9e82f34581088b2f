package app.sheet.ui.dialog;

import java.util.Vector;

/**
 * RangeUnlockDialog of the sheet (app.sheet.ui.dialog).
 */
public class RangeUnlockDialog {
    private Vector vector;
    private Object p1;
    private Object p0;

    public RangeUnlockDialog(Object p0, Object p1, Vector vector) {
        this.p0 = p0;
        this.p1 = p1;
        this.vector = vector;
    }
}
