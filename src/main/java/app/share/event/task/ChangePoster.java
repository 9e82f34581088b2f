package app.share.event.task;

import app.model.sheet.Workbook;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Queues the changes of a shared workbook for the other members of the share.
 */
public class ChangePoster {

    private static final List<Object[]> posted = new ArrayList<>();

    private ChangePoster() {
    }

    /**
     * Posts a change of a shared workbook: kind, sheet indexes, ranges and source, queued for the
     * other members of the share. Nothing is posted for a workbook that is not shared.
     */
    public static void post(Workbook book, String kind, int[] sheets, Vector ranges, String source, Object data) {
        if (book == null || book.getShareInfo() == null || !book.getShareInfo().isShared()) {
            return;
        }
        synchronized (posted) {
            posted.add(new Object[] {book, kind, sheets, ranges, source, data});
        }
    }

    /** Takes the posted changes out of the queue. */
    public static List<Object[]> drain() {
        synchronized (posted) {
            List<Object[]> out = new ArrayList<>(posted);
            posted.clear();
            return out;
        }
    }
}
