package app.sheet.dialog.protect;

import app.model.sheet.Workbook;

/**
 * SharedSheetDialog of the sheet (app.sheet.dialog.protect).
 */
public class SharedSheetDialog {
    private Workbook book3;
    private Object p0;

    public SharedSheetDialog(Object p0, Workbook book3) {
        this.p0 = p0;
        this.book3 = book3;
        ProtectPrompt.sharedSheetDialog(p0, book3);
    }
}
