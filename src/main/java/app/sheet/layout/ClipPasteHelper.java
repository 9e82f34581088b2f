package app.sheet.layout;

/**
 * ClipPasteHelper of the sheet (app.sheet.layout).
 */
public class ClipPasteHelper {

    public static Object formatRangeEmbedded(int p0, int p1, int p2, int p3) {
        // GEN
        return null;
    }

    public static Object formatRange(int p0, int p1, int p2, int p3) {
        // GEN
        return null;
    }
}
