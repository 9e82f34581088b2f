package app.sheet.edit.names;

import app.doc.model.NamedRange;
import app.model.sheet.Workbook;

/**
 * NameLookup of the sheet (app.sheet.edit.names).
 */
public class NameLookup {

    public static int findNameForRange(Workbook p0, Object p1, Object p2, boolean p3, boolean p4, NamedRange[] p5) {
        // GEN
        return 0;
    }
}
