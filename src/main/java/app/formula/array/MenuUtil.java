package app.formula.array;

/**
 * Class menu util used by the sheet program.
 */
public class MenuUtil {
    public static void selectArray(Object mainControl) {
    }
}
