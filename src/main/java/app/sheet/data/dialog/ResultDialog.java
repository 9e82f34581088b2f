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

    /**
     * For a database update (the first constructor): tells how many rows will be deleted,
     * inserted and updated and asks to go on (message key c_db_update); yes writes the changes
     * to the table (DbSheetUpdater.applyChanges).
     */
    public void show() {
        if (p0 == null) {
            return;
        }
        int deleted = p1 != null && p1.length > 0 ? p1[0] : 0;
        int inserted = p1 != null && p1.length > 1 ? p1[1] : 0;
        int updated = p1 != null && p1.length > 2 ? p1[2] : 0;
        String text = "删除 " + deleted + " 行，插入 " + inserted + " 行，更新 " + updated + " 行。";
        if (emo.system.MessageBox.ask(null, "c_db_update", text) == 0) {
            p0.applyChanges();
        }
    }
}
