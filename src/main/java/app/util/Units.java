package app.util;

/**
 * Class units used by the sheet program.
 */
public class Units {
    public static int pixelScale;
    public static int dpi;

}
