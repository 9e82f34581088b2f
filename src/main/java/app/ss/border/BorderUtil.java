package app.ss.border;

/**
 * Class border util used by the sheet program.
 */
public class BorderUtil {
    /** The merge kind kept in the low byte of a style's attributes (4 and 5: merged across a picture's cells). */
    public static int getMergeType(int n) {
        return n & 0xff;
    }
}
