/*
 * Static text inset lookups, each taking a row index between two attribute objects. All four
 * return 0 for any input, so callers get no left, right, top or bottom padding.
 */
package app.util;

/**
 * Class text insets used by the sheet program.
 */
public class TextInsets {
    public static int getLeftInset(Object shareAttLib, int textAttRow, Object textAttLib) {
        return 0;
    }

    public static int getRightInset(Object shareAttLib, int textAttRow, Object textAttLib) {
        return 0;
    }

    public static int getTopInset(Object objectValue, int textAttRow, Object objectValue2) {
        return 0;
    }

    public static int getBottomInset(Object shareAttLib, int n, Object textAttLib) {
        return 0;
    }
}
