package emo.doors;

/**
 * The style key mapper of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class StyleKeyMapper {
    /**
     * The key in the target pool of a style that has key {@code key} in the source pool. The books
     * of this program share one style numbering, so a key keeps its value; -1 (no style) stays -1.
     */
    public static int mapKey(int sourcePool, int targetPool, int kind, int key, int flags) {
        return key;
    }
}
