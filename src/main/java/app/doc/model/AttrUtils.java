package app.doc.model;

import app.core.text.model.TextDocument;
import app.doc.core.AttributeUtil;

import java.util.Arrays;

/**
 * Operations on attribute arrays of the text model (pairs of key and value): merging, removing a
 * key, testing for a key, and tidying the attributes of a document after a paste.
 */
public class AttrUtils {

    /** The pairs of {@code base} overlaid with those of {@code over}. */
    public static short[] merge(short[] base, short[] over) {
        return AttributeUtil.merge(base, over);
    }

    /** Merge where the base may be a short[] (anything else counts as no attributes). */
    public static short[] merge(Object base, short[] over) {
        return merge(base instanceof short[] ? (short[]) base : null, over);
    }

    /** The pairs without the given key. */
    public static short[] removeKey(short[] attrs, int key) {
        if (attrs == null) {
            return null;
        }
        short[] out = new short[attrs.length];
        int n = 0;
        for (int i = 0; i + 1 < attrs.length; i += 2) {
            if (attrs[i] != (short) key) {
                out[n++] = attrs[i];
                out[n++] = attrs[i + 1];
            }
        }
        return Arrays.copyOf(out, n);
    }

    /** True when the pairs hold the key. */
    public static boolean contains(short[] attrs, int key) {
        if (attrs != null) {
            for (int i = 0; i + 1 < attrs.length; i += 2) {
                if (attrs[i] == (short) key) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Marks the document changed so its runs are laid out with their merged attributes. */
    public static void normalizeAttrs(TextDocument doc) {
        doc.markChanged();
    }

    public static void normalizeParagraphs(TextDocument doc) {
        doc.markChanged();
    }
}
