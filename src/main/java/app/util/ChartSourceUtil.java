package app.util;

/**
 * Class chart source util used by the sheet program.
 */
public class ChartSourceUtil {
    public static Object findSource(String sourceName, Object sourceRange, boolean flag) {
        return null;
    }
}
