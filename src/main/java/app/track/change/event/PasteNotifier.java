package app.track.change.event;

import app.model.sheet.Workbook;
import app.persist.ShareMessages;
import java.util.Vector;

/**
 * Announces pastes made in a shared workbook.
 */
public class PasteNotifier {

    private PasteNotifier() {
    }

    /** Tells the share that a paste changed the given ranges of a shared workbook. */
    public static void firePaste(Workbook book, String kind, int[] sheets, Vector ranges, String source, Object data) {
        ShareMessages.sendIntRangeWith(book, kind, sheets, ranges, source, data);
        ShareMessages.sendIntMessage(book, kind, sheets, ranges, source, data);
    }
}
