package app.sheet.edit;

import app.text.view.DocumentView;

/**
 * EditGuard of the sheet (app.sheet.edit).
 */
public class EditGuard {

    public static boolean confirmEdit(boolean p0, DocumentView p1, long p2) {
        return false;
    }
}
