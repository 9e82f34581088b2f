/*
 * Constructing it shows the message that a shared, locked sheet's protection can't be changed;
 * while ProtectPrompt.answers is set, nothing appears.
 */
package app.sheet.dialog.protect;

import app.model.sheet.Workbook;

/**
 * SharedSheetDialog of the sheet (app.sheet.dialog.protect).
 */
public class SharedSheetDialog {
    private Workbook book;
    private Object parent;

    public SharedSheetDialog(Object parent, Workbook book) {
        this.parent = parent;
        this.book = book;
        ProtectPrompt.sharedSheetDialog(parent, book);
    }
}
