package app.ss.util;

/** Sort order of U+86E0–U+9FFF for HanCharComparator (see LowHanStrokes). */
final class HighHanStrokes {
    static final short[] strokes = LowHanStrokes.ranks(34528, 40959);

    private HighHanStrokes() {
    }
}
