package app.layout;

/**
 * Class chart types used by the sheet program.
 */
public class ChartTypes {
    public static boolean isSupported(int mainType, int subType) {
        return false;
    }
}
