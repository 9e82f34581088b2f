/*
 * Takes a protection off after prompting for its password; which protection depends on the
 * constructor used.
 */
package app.sheet.dialog.protect;

import app.model.sheet.Workbook;

/**
 * SheetPasswordDialog of the sheet (app.sheet.dialog.protect).
 */
public class SheetPasswordDialog {
    private boolean sheet;
    private Workbook book2;
    private Object parent2;
    private String title;
    private Workbook book;
    private Object parent;

    public SheetPasswordDialog(Object parent, Workbook book, String title) {
        this.parent = parent;
        this.book = book;
        this.title = title;
        ProtectPrompt.unshareDialog(parent, book, title);
    }

    /**
     * When sheet is true, the active sheet checks the password itself; when false, the stored
     * sharing password is checked and property 11 is cleared.
     */
    public SheetPasswordDialog(Object parent, Workbook book, boolean sheet) {
        this.parent2 = parent;
        this.book2 = book;
        this.sheet = sheet;
        ProtectPrompt.unprotectDialog(parent, book, sheet);
    }
}
