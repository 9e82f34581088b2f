package app.host.bridge.sheet;

/**
 * Class grid sync used by the sheet program.
 */
public class GridSync {
    static boolean gridVisible;

    public static void setGridVisible(boolean visible) {
        gridVisible = visible;
    }
}
