package app.sheet.dialog.protect;

import app.model.sheet.Workbook;

/**
 * ShareProtectDialog of the sheet (app.sheet.dialog.protect).
 */
public class ShareProtectDialog {
    private Object p2;
    private Workbook book;
    private Object p0;

    public ShareProtectDialog(Object p0, Workbook book, Object p2) {
        this.p0 = p0;
        this.book = book;
        this.p2 = p2;
    }

    public Object show() {
        return null;
    }
}
