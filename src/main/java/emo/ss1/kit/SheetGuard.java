package emo.ss1.kit;

import app.model.sheet.Workbook;
import emo.ss1.security.SheetProtection;

/**
 * Checks that a workbook may be edited.
 */
public class SheetGuard {

    private SheetGuard() {
    }

    /** Whether the workbook is locked against edits: read only or with a protected structure. */
    public static boolean isLocked(Workbook book) {
        return book == null || book.isReadOnly() || SheetProtection.isProtectedSheet(book);
    }
}
