package app.sheet.dialog.protect;

import app.model.sheet.Workbook;

/**
 * SheetProtectDialog of the sheet (app.sheet.dialog.protect).
 */
public class SheetProtectDialog {
    private Workbook book5;
    private Object parent;

    public SheetProtectDialog(Object parent, Workbook book5) {
        this.parent = parent;
        this.book5 = book5;
        ProtectPrompt.protectWorkbookDialog(parent, book5);
    }
}
