package app.font;

/**
 * Class font info used by the sheet program.
 */
public class FontInfo {
    public static int[] NO_SPAN;
    public static String[] labels;
    public Object style;
    public static int[] UNIT_SPAN;
    public static int defaultFont;
    public static Object[] operators;

}
