package app.sheet.data.filter;

/**
 * AutoFilterUtil of the sheet (app.sheet.data.filter).
 */
public class AutoFilterUtil {

    public static Object getFilterData(Object p0, Object p1) {
        return null;
    }
}
