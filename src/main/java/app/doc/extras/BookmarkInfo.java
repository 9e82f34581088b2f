package app.doc.extras;

import app.format.tabs.DefaultTabStop;

/**
 * Bookmark info.
 */
public class BookmarkInfo {

    private String name;

    public void addTabStop(DefaultTabStop defaultTabStop) {
    }

    public void setName(String text) {
        this.name = text;
    }
}
