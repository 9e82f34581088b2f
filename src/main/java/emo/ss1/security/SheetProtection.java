package emo.ss1.security;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

/**
 * Sheet protection queries.
 */
public class SheetProtection {

    private SheetProtection() {
    }

    /** Whether the active sheet of the workbook is protected. */
    public static boolean isProtectedSheet(Workbook book) {
        SheetModel sheet = book == null ? null : book.getActiveSheet();
        return sheet != null && sheet.isProtected();
    }
}
