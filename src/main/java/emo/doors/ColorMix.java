package emo.doors;

/**
 * The color mix of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class ColorMix {
    /**
     * Style index n4 of document n1 as an index of document n2 (n3 the attribute mapped). The
     * documents of one application share their style numbering, so the index is kept.
     */
    public static int convert(int n1, int n2, int n3, int n4, int n5) {
        return n4;
    }
}
