package app.sheet.data.mark;

/**
 * RangeMarker of the sheet (app.sheet.data.mark).
 */
public class RangeMarker {

    public static void update(Object p0, Object p1, Object p2, boolean p3, boolean p4) {
    }
}
