package app.util;

/**
 * Class boolean util used by the sheet program.
 */
public class BooleanUtil {
    public static double asNumber(boolean flag) {
        return 0;
    }
}
