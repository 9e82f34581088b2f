package app.painter;

import emo.system.AppContext;
import java.awt.Cursor;

/**
 * Class format painter cursor used by the sheet program.
 */
public class FormatPainterCursor {
    static Cursor linkCursor;

    public static Cursor getLinkCursor() {
        return linkCursor;
    }

    public static Cursor getCursor(AppContext context) {
        return null;
    }
}
