package emo.doors;

/**
 * The color mix of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class ColorMix {
    /**
     * Style index {@code index} of document {@code sourceDocId} as an index of document {@code targetDocId} ({@code attribute} the attribute mapped). The
     * documents of one application share their style numbering, so the index is kept.
     */
    public static int convert(int sourceDocId, int targetDocId, int attribute, int index, int flags) {
        return index;
    }
}
