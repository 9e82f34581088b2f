package app.font;

/**
 * Class font info used by the sheet program.
 */
public class FontInfo {
    /** The repeat counts (rows, columns) of a clip that does not fit a paste area evenly. */
    public static int[] NO_SPAN = {0, 0};
    public static String[] labels;
    public Object style;
    /** The repeat counts (rows, columns) of a clip pasted once. */
    public static int[] UNIT_SPAN = {1, 1};
    /** The program's default text font (the input-message popup measures its lines with it). */
    public static java.awt.Font defaultFont = new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12);
    public static Object[] operators;

}
