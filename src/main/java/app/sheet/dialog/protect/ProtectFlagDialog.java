package app.sheet.dialog.protect;

import app.model.sheet.Workbook;

/**
 * ProtectFlagDialog of the sheet (app.sheet.dialog.protect).
 */
public class ProtectFlagDialog {
    private Workbook book4;
    private Object parent;

    public ProtectFlagDialog(Object parent, Workbook book4) {
        this.parent = parent;
        this.book4 = book4;
        ProtectPrompt.protectSharingDialog(parent, book4);
    }
}
