package app.util;

/**
 * Class units used by the sheet program.
 */
public class Units {
    public static int pixelScale;
    /** Dots per inch of the drawing layer's units (pixels at 100% zoom): 96, as the code's sizes take it. */
    public static int dpi = 96;

}
