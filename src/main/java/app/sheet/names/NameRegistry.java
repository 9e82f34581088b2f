package app.sheet.names;

import app.doors.obj.Scheme;
import app.model.sheet.Workbook;

/**
 * NameRegistry of the sheet (app.sheet.names).
 */
public interface NameRegistry {
    static void register(Workbook p0, Object p1, Scheme p2) {
    }
}
