package app.ss.util;

/**
 * Class bit util used by the sheet program.
 */
public class BitUtil {
    public static boolean isSet(int n, int n2) {
        return false;
    }
}
