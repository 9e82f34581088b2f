package app.sheet.dialog.protect;

import app.model.sheet.Workbook;

/**
 * SheetProtectDialog of the sheet (app.sheet.dialog.protect).
 */
public class SheetProtectDialog {
    private Workbook book5;
    private Object p0;

    public SheetProtectDialog(Object p0, Workbook book5) {
        this.p0 = p0;
        this.book5 = book5;
        ProtectPrompt.protectWorkbookDialog(p0, book5);
    }
}
