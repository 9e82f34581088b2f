package app.util.cell;

import app.editor.model.text.DocumentModel;
import app.text.view.DocumentView;

/**
 * Class region tools used by the sheet program.
 */
public class RegionTools {
    public static boolean batchMode;

    public static int getFillDirection(DocumentView view, long[] ranges, boolean flag) {
        return 0;
    }

    public static int getColIndex(DocumentModel model, long l, long l2) {
        return 0;
    }
}
