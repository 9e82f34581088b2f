package app.sheet.guides;

/**
 * A splitter bar of a sheet view, and the rules of the four panes a split window has: 0 top left,
 * 1 top right, 2 bottom left and 3 bottom right.
 */
public class SplitterBar {
    private int x;
    private int y;
    private int width;
    private int height;

    public SplitterBar() {
    }

    public SplitterBar(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** True when the point lies on the bar. */
    public boolean contains(int px, int py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    public static boolean isLeftArea(int pane) {
        return pane == 0 || pane == 2;
    }

    public static boolean isTopArea(int pane) {
        return pane == 0 || pane == 1;
    }

    public static boolean isRightPane(int pane) {
        return pane == 1 || pane == 3;
    }

    public static boolean isBottomPane(int pane) {
        return pane == 2 || pane == 3;
    }

    /** The pane right of a left pane. */
    public static int toRightArea(int pane) {
        return isLeftArea(pane) ? pane + 1 : pane;
    }

    /** The pane below a top pane. */
    public static int toBottomArea(int pane) {
        return isTopArea(pane) ? pane + 2 : pane;
    }

    /** The pane left of a right pane. */
    public static int leftPaneOf(int pane) {
        return isRightPane(pane) ? pane - 1 : pane;
    }

    /** The pane above a bottom pane. */
    public static int topPaneOf(int pane) {
        return isBottomPane(pane) ? pane - 2 : pane;
    }

    /** In a window with frozen rows, the top panes do not scroll vertically. */
    public static boolean isRowFrozen(int pane) {
        return isTopArea(pane);
    }

    /** In a window with frozen columns, the left panes do not scroll horizontally. */
    public static boolean isColumnFrozen(int pane) {
        return isLeftArea(pane);
    }
}
