package app.ss.border;

/**
 * Class border util used by the sheet program.
 */
public class BorderUtil {
    public static int getMergeType(int n) {
        return 0;
    }
}
