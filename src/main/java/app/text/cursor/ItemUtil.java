package app.text.cursor;

import app.text.view.DocumentView;

/**
 * Class item util used by the sheet program.
 */
public class ItemUtil {
    public static long getItemId(DocumentView documentView, long l) {
        return 0;
    }
}
