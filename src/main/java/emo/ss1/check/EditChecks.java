package emo.ss1.check;

import app.model.sheet.Workbook;

/**
 * The edit checks of the spreadsheet: whether a workbook may be changed.
 */
public class EditChecks {

    /** Whether the workbook may be changed: it is not read-only. */
    public static boolean canEdit(Workbook workbook) {
        return workbook != null && !workbook.isReadOnly();
    }

}
