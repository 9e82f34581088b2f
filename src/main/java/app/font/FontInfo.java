package app.font;

/**
 * Class font info used by the sheet program.
 */
public class FontInfo {
    public static final int NO_SPAN = 8524;
    public static Object[] labels;
    public Object style;
    public static final int UNIT_SPAN = 4134;
    public static int defaultFont;
    public static Object[] operators;

}
