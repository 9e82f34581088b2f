package app.sheet.dialog.protect;

import app.model.sheet.Workbook;

/**
 * ProtectStructureDialog of the sheet (app.sheet.dialog.protect).
 */
public class ProtectStructureDialog {
    private Workbook book3;
    private Object p0;

    public ProtectStructureDialog(Object p0, Workbook book3) {
        this.p0 = p0;
        this.book3 = book3;
        ProtectPrompt.protectSheetDialog(p0, book3);
    }
}
