package app.ss.util.format;

/**
 * Class decimal util used by the sheet program.
 */
public class DecimalUtil {
    public static double roundTo(double d, int n) {
        return 0;
    }
}
