package app.util;

/**
 * Class color constants used by the sheet program.
 */
public class ColorConstants {
    public static Object rgb(int n, int n2, int n3) {
        return null;
    }
}
