package app.sheet.data.security;

import app.model.sheet.Workbook;

/**
 * PasswordDialog of the sheet (app.sheet.data.security).
 */
public class PasswordDialog {
    private String p2;
    private Workbook workbook;
    private Object p0;

    public PasswordDialog(Object p0, Workbook workbook, String p2) {
        this.p0 = p0;
        this.workbook = workbook;
        this.p2 = p2;
    }

    public Object verify() {
        return null;
    }
}
