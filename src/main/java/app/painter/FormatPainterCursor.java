package app.painter;

/**
 * Class format painter cursor used by the sheet program.
 */
public class FormatPainterCursor {
    static Object linkCursor;

    public static Object getLinkCursor() {
        return linkCursor;
    }
}
