package app.ss.util;

/**
 * Class bit util used by the sheet program.
 */
public class BitUtil {
    public static boolean isSet(int flags, int bit) {
        return false;
    }
}
