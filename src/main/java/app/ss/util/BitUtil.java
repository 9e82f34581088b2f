package app.ss.util;

/**
 * Class bit util used by the sheet program.
 */
public class BitUtil {
    /** Whether bit number {@code bit} (0 the lowest) of flags is set. */
    public static boolean isSet(int flags, int bit) {
        return bit >= 0 && bit < 32 && (flags & (1 << bit)) != 0;
    }
}
