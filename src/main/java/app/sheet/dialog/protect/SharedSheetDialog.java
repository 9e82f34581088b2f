package app.sheet.dialog.protect;

import app.model.sheet.Workbook;

/**
 * SharedSheetDialog of the sheet (app.sheet.dialog.protect).
 */
public class SharedSheetDialog {
    private Workbook book3;
    private Object parent;

    public SharedSheetDialog(Object parent, Workbook book3) {
        this.parent = parent;
        this.book3 = book3;
        ProtectPrompt.sharedSheetDialog(parent, book3);
    }
}
