/*
 * Turns on a workbook's sharing protection as soon as it is constructed, through the shared
 * password prompt.
 */
package app.sheet.dialog.protect;

import app.model.sheet.Workbook;

/**
 * ProtectFlagDialog of the sheet (app.sheet.dialog.protect).
 */
public class ProtectFlagDialog {
    private Workbook book;
    private Object parent;

    public ProtectFlagDialog(Object parent, Workbook book) {
        this.parent = parent;
        this.book = book;
        ProtectPrompt.protectSharingDialog(parent, book);
    }
}
