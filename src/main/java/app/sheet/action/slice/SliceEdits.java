package app.sheet.action.slice;

import app.autofill.MergeArea;
import app.model.sheet.Workbook;

/**
 * SliceEdits of the sheet (app.sheet.action.slice).
 */
public class SliceEdits {

    public static Object createFillEdit(Workbook p0, int[] p1, int[] p2, MergeArea p3) {
        return null;
    }
}
