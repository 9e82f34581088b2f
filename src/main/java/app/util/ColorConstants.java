package app.util;

/**
 * Class color constants used by the sheet program.
 */
public class ColorConstants {
    /** The colour of the red, green and blue parts (0 to 255). */
    public static Object rgb(int red, int green, int blue) {
        return new java.awt.Color(red, green, blue);
    }
}
