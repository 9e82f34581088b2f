package app.sheet.dialog.protect;

import app.model.sheet.Workbook;

/**
 * ProtectFlagDialog of the sheet (app.sheet.dialog.protect).
 */
public class ProtectFlagDialog {
    private Workbook book4;
    private Object p0;

    public ProtectFlagDialog(Object p0, Workbook book4) {
        this.p0 = p0;
        this.book4 = book4;
        ProtectPrompt.protectSharingDialog(p0, book4);
    }
}
