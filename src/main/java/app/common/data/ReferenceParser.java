package app.common.data;

import app.api.model.core.Format;
import app.editor.model.text.DocumentModel;

/**
 * A text format read from an attribute array: the style attributes of a paragraph or run of the
 * text model, as copied to the clipboard or stored with a style.
 */
public class ReferenceParser extends Format {

    public ReferenceParser() {
    }

    public ReferenceParser(short[] data) {
        super(data);
    }

    /** The attributes for the given document: a copy of the array (an empty one when unset). */
    public short[] getAttributes(DocumentModel document) {
        return data == null ? new short[0] : data.clone();
    }

    /** The value stored for an attribute key, or -1 when the array holds no such key. */
    public int getAttribute(int key) {
        if (data != null) {
            for (int i = 0; i + 1 < data.length; i += 2) {
                if (data[i] == (short) key) {
                    return data[i + 1];
                }
            }
        }
        return -1;
    }
}
