package app.sheet.formula;

/**
 * InputEventHandler of the sheet (app.sheet.formula).
 */
public class InputEventHandler {

    public static Object reset() {
        return null;
    }
}
