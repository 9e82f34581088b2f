package app.doc.model;

import app.core.text.model.TextElement;

/**
 * Content store.
 */
public class ContentStore {

    public void markChanged() {
    }

    public int findAttr(TextElement textElement, int i) {
        return 0;
    }

    public boolean hasDataKey(short[] shorts) {
        return false;
    }
}
