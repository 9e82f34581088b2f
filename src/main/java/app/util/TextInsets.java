package app.util;

/**
 * Class text insets used by the sheet program.
 */
public class TextInsets {
    public static int getLeftInset(Object objectValue, int n, Object objectValue2) {
        return 0;
    }

    public static Object getRightInset(Object objectValue, int n, Object objectValue2) {
        return null;
    }

    public static int getTopInset(Object objectValue, int n, Object objectValue2) {
        return 0;
    }

    public static Object getBottomInset(Object objectValue, int n, Object objectValue2) {
        return null;
    }
}
