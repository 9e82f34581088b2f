package app.font;

/**
 * Class font info used by the sheet program.
 */
public class FontInfo {
    public static int[] NO_SPAN;
    public static String[] labels;
    public Object style;
    public static int[] UNIT_SPAN;
    /** The program's default text font (the input-message popup measures its lines with it). */
    public static java.awt.Font defaultFont = new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12);
    public static Object[] operators;

}
