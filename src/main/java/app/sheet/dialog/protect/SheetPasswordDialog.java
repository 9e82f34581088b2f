package app.sheet.dialog.protect;

import app.model.sheet.Workbook;

/**
 * SheetPasswordDialog of the sheet (app.sheet.dialog.protect).
 */
public class SheetPasswordDialog {
    private boolean p22;
    private Workbook book2;
    private Object p02;
    private String p2;
    private Workbook book;
    private Object p0;

    public SheetPasswordDialog(Object p0, Workbook book, String p2) {
        this.p0 = p0;
        this.book = book;
        this.p2 = p2;
        ProtectPrompt.unshareDialog(p0, book, p2);
    }

    public SheetPasswordDialog(Object p0, Workbook book, boolean p2) {
        this.p02 = p0;
        this.book2 = book;
        this.p22 = p2;
        ProtectPrompt.unprotectDialog(p0, book, p2);
    }
}
