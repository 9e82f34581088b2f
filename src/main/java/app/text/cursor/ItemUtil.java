package app.text.cursor;

import app.text.view.DocumentView;

/**
 * Class item util used by the sheet program.
 */
public class ItemUtil {
    public static long getItemId(DocumentView view, long l) {
        return 0;
    }
}
