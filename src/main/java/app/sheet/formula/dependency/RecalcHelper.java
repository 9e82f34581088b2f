package app.sheet.formula.dependency;

/**
 * RecalcHelper of the sheet (app.sheet.formula.dependency).
 */
public class RecalcHelper {

    public static Object createRecalcChange(Object p0, boolean p1) {
        // GEN
        return null;
    }
}
