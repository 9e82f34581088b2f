package app.ss.border;

/**
 * Class border util used by the sheet program.
 */
public class BorderUtil {
    public Object getMergeType(int n) {
        return null;
    }
}
