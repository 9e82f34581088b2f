package app.doc.extras;

import app.api.text.Bookmark;
import app.api.text.TabStop;

/**
 * A bookmark read back from a document's style sheet; tab stops are added one by one.
 */
public class BookmarkInfo extends Bookmark {

    public void addTabStop(TabStop tabStop) {
        if (tabStop != null) {
            tabStops.add(tabStop);
        }
    }
}
