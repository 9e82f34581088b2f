package app.sheet.clip;

import app.base.layout.cell.Element2;
import emo.system.link.ClipItem;

/**
 * Counts the places a clip element takes in the text of a cell.
 */
public class ClipHelper {

    private ClipHelper() {
    }

    /** The number of text places that a clip element takes: its length, at least 1. */
    public static int countNodes(ClipItem item, Element2 element) {
        if (element == null) {
            return 0;
        }
        return (int) Math.max(1, element.getEnd() - element.getStart());
    }
}
