/*
 * Protects the active sheet of a workbook with a typed password the moment it is constructed; a
 * cancel changes nothing.
 */
package app.sheet.dialog.protect;

import app.model.sheet.Workbook;

/**
 * ProtectStructureDialog of the sheet (app.sheet.dialog.protect).
 */
public class ProtectStructureDialog {
    private Workbook book;
    private Object parent;

    public ProtectStructureDialog(Object parent, Workbook book) {
        this.parent = parent;
        this.book = book;
        ProtectPrompt.protectSheetDialog(parent, book);
    }
}
