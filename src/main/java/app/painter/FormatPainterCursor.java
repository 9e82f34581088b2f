package app.painter;

import app.sheet.text.edit.TextCursor;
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

    public static TextCursor getCursor(AppContext appContext) {
        return null;
    }
}
