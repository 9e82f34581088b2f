package app.sheet.data.function;

/**
 * FunctionLibrary of the sheet (app.sheet.data.function).
 */
public class FunctionLibrary {

    public static Object getFunctionNames(Object p0) {
        return null;
    }
}
