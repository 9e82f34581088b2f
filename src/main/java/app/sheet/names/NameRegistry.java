package app.sheet.names;

import app.doors.obj.Scheme;
import app.model.sheet.Workbook;

/**
 * NameRegistry of the sheet (app.sheet.names).
 */
public interface NameRegistry {
    /** Registers a scenario of a sheet of the book: it is kept so that the sheet's list finds it again. */
    static void register(Workbook p0, Object p1, Scheme p2) {
        if (p2 != null) {
            p2.keep();
        }
    }
}
