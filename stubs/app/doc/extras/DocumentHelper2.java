package app.doc.extras;

import app.common.data.ReferenceParser;
import app.text.view.DocumentView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the attribute coding of the word processor's document model (a host that this
 * project doesn't hold). A font, paragraph, border or shading setting is encoded as one
 * attribute pair (key, number of the setting kept here), so that an attribute array holding it
 * decodes back to the same setting.
 */
final class DocumentHelper2 {

    static final int FONT = 1001;
    static final int PARAGRAPH = 1002;
    static final int BORDER = 1003;
    static final int SHADING = 1004;

    private static final List<Object> settings = new ArrayList<>();

    private DocumentHelper2() {
    }

    /** Lays the document out again before it is counted. */
    static void updateLayout(DocumentView document) {
        document.refresh();
    }

    static ReferenceParser encodeFont(DocumentView document, Object font) {
        return encode(FONT, font);
    }

    static ReferenceParser encodeParagraph(DocumentView document, Object paragraph) {
        return encode(PARAGRAPH, paragraph);
    }

    static ReferenceParser encodeBorder(DocumentView document, Object border) {
        return encode(BORDER, border);
    }

    static ReferenceParser encodeShading(DocumentView document, Object shading) {
        return encode(SHADING, shading);
    }

    static Object decodeFont(DocumentView document, ReferenceParser attrs) {
        return decode(FONT, attrs);
    }

    static Object decodeParagraph(DocumentView document, ReferenceParser attrs) {
        return decode(PARAGRAPH, attrs);
    }

    /** {@code mode} 1 reads the border of a table style, 0 of a paragraph style (kept alike here). */
    static Object decodeBorder(DocumentView document, ReferenceParser attrs, int mode) {
        return decode(BORDER, attrs);
    }

    static Object decodeShading(DocumentView document, ReferenceParser attrs, int mode) {
        return decode(SHADING, attrs);
    }

    private static synchronized ReferenceParser encode(int key, Object setting) {
        if (setting == null) {
            return new ReferenceParser(new short[0]);
        }
        int id = settings.indexOf(setting);
        if (id < 0) {
            settings.add(setting);
            id = settings.size() - 1;
        }
        return new ReferenceParser(new short[] {(short) key, (short) id});
    }

    private static synchronized Object decode(int key, ReferenceParser attrs) {
        int id = attrs == null ? -1 : attrs.getAttribute(key);
        return id >= 0 && id < settings.size() ? settings.get(id) : null;
    }
}
