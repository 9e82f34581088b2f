package app.sheet.data.security;

import app.model.sheet.Workbook;

/**
 * Asks for the password of a protected workbook before a protected action.
 * Stand-in for the password check: the workbook model keeps no password text to compare with
 * (only Workbook.isPasswordSet), so a protected workbook's action is refused.
 */
public class PasswordDialog {
    private final Object parent;
    private final Workbook workbook;
    private final String title;

    public PasswordDialog(Object parent, Workbook workbook, String title) {
        this.parent = parent;
        this.workbook = workbook;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** True when the action may go on: the workbook has no password. */
    public boolean verify() {
        return workbook == null || !workbook.isPasswordSet();
    }
}
