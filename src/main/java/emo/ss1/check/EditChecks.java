package emo.ss1.check;

import app.model.sheet.Workbook;

/**
 * The class type of EditChecks.
 */
public class EditChecks {
    public static boolean canEdit(Workbook workbook) {
        return false;
    }
}
