package app.sheet.data.dialog;

import app.sheet.db.DbSheetUpdater;

/**
 * ResultDialog of the sheet (app.sheet.data.dialog).
 */
public class ResultDialog {
    private boolean flag;
    private Object parent;
    private int[] counts;
    private DbSheetUpdater updater;

    public ResultDialog(DbSheetUpdater updater, int[] counts) {
        this.updater = updater;
        this.counts = counts;
    }

    public ResultDialog(Object parent, boolean flag) {
        this.parent = parent;
        this.flag = flag;
    }

    /**
     * For a database update (the first constructor): tells how many rows will be deleted,
     * inserted and updated and asks to go on (message key c_db_update); yes writes the changes
     * to the table (DbSheetUpdater.applyChanges).
     */
    public void show() {
        if (updater == null) {
            return;
        }
        int deleted = counts != null && counts.length > 0 ? counts[0] : 0;
        int inserted = counts != null && counts.length > 1 ? counts[1] : 0;
        int updated = counts != null && counts.length > 2 ? counts[2] : 0;
        String text = "删除 " + deleted + " 行，插入 " + inserted + " 行，更新 " + updated + " 行。";
        if (emo.system.MessageBox.ask(null, "c_db_update", text) == 0) {
            updater.applyChanges();
        }
    }
}
