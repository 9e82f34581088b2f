/*
 * Constructing it toggles the workbook's structure protection: when it is on, a matching password
 * takes it off; otherwise the typed password is stored and the protection is turned on.
 */
package app.sheet.dialog.protect;

import app.model.sheet.Workbook;

/**
 * SheetProtectDialog of the sheet (app.sheet.dialog.protect).
 */
public class SheetProtectDialog {
    private Workbook book;
    private Object parent;

    public SheetProtectDialog(Object parent, Workbook book) {
        this.parent = parent;
        this.book = book;
        ProtectPrompt.protectWorkbookDialog(parent, book);
    }
}
