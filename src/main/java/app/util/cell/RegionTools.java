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

    /** The selection from offset start to offset end of the table: one start, end pair. */
    public static long[] getRanges(long start, long end, app.base.layout.cell.Element2 table) {
        return start <= end ? new long[] {start, end} : new long[] {end, start};
    }

    public static int getColIndex(DocumentModel model, long start, long end) {
        return 0;
    }
}
