package app.doc.model;

import app.core.text.model.TextDocument;
import app.core.text.model.TextElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The attribute blocks of a text document's contents: each distinct attribute array gets a block
 * id, so elements with the same attributes share one block.
 */
public class ContentStore {

    private final TextDocument document;
    private final List<short[]> blocks = new ArrayList<>();
    private int changeCount;

    public ContentStore(TextDocument document) {
        this.document = document;
    }

    public void markChanged() {
        changeCount++;
        if (document != null) {
            document.markChanged();
        }
    }

    public int getChangeCount() {
        return changeCount;
    }

    /** The block id of the element's attributes (kind is the attribute kind, e.g. -307). */
    public int findAttr(TextElement element, int kind) {
        short[] attrs = element == null ? null : element.getAttrs();
        if (attrs == null) {
            return -1;
        }
        for (int i = 0; i < blocks.size(); i++) {
            if (Arrays.equals(blocks.get(i), attrs)) {
                return i;
            }
        }
        blocks.add(attrs.clone());
        return blocks.size() - 1;
    }

    public boolean hasDataKey(short[] attrs) {
        for (short[] b : blocks) {
            if (Arrays.equals(b, attrs)) {
                return true;
            }
        }
        return false;
    }
}
