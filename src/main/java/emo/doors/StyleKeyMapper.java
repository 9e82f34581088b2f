package emo.doors;

/**
 * The style key mapper of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class StyleKeyMapper {
    /**
     * The key in the target pool of a style that has key {@code n4} in the source pool. The books
     * of this program share one style numbering, so a key keeps its value; -1 (no style) stays -1.
     */
    public static int mapKey(int n1, int n2, int n3, int n4, int n5) {
        return n4;
    }
}
