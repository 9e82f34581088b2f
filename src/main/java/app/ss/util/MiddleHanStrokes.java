package app.ss.util;

/** Sort order of U+6A40–U+86DF for HanCharComparator (see LowHanStrokes). */
final class MiddleHanStrokes {
    static final short[] strokes = LowHanStrokes.ranks(27200, 34527);

    private MiddleHanStrokes() {
    }
}
