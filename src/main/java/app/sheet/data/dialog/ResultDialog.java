package app.sheet.data.dialog;

import app.sheet.db.DbSheetUpdater;

/**
 * ResultDialog of the sheet (app.sheet.data.dialog).
 */
public class ResultDialog {
    private boolean p11;
    private Object p01;
    private int[] p1;
    private DbSheetUpdater p0;

    public ResultDialog(DbSheetUpdater p0, int[] p1) {
        this.p0 = p0;
        this.p1 = p1;
    }

    public ResultDialog(Object p0, boolean p1) {
        this.p01 = p0;
        this.p11 = p1;
    }

    public void show() {
    }
}
