package app.sheet.calc.formula;

/**
 * ObjectResolver of the sheet (app.sheet.calc.formula).
 */
public class ObjectResolver {

    public static Object resolve(Object p0) {
        // GEN
        return null;
    }
}
