package app.sheet.dialog.protect;

import app.model.sheet.Workbook;

/**
 * ProtectStructureDialog of the sheet (app.sheet.dialog.protect).
 */
public class ProtectStructureDialog {
    private Workbook book3;
    private Object parent;

    public ProtectStructureDialog(Object parent, Workbook book3) {
        this.parent = parent;
        this.book3 = book3;
        ProtectPrompt.protectSheetDialog(parent, book3);
    }
}
