package app.sheet.guides;

/**
 * SplitterBar of the sheet (app.sheet.guides).
 */
public class SplitterBar {

    public boolean contains(int p0, int p1) {
        // GEN
        return false;
    }

    public static int toRightArea(int p0) {
        // GEN
        return 0;
    }

    public static int toBottomArea(int p0) {
        // GEN
        return 0;
    }

    public static boolean isRightPane(int p0) {
        // GEN
        return false;
    }

    public static int leftPaneOf(int p0) {
        // GEN
        return 0;
    }

    public static boolean isBottomPane(int p0) {
        // GEN
        return false;
    }

    public static int topPaneOf(int p0) {
        // GEN
        return 0;
    }

    public static boolean isLeftArea(int p0) {
        // GEN
        return false;
    }

    public static boolean isTopArea(int p0) {
        // GEN
        return false;
    }

    public static boolean isRowFrozen(int p0) {
        // GEN
        return false;
    }

    public static boolean isColumnFrozen(int p0) {
        // GEN
        return false;
    }
}
