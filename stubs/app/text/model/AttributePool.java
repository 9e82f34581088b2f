package app.text.model;

import app.core.text.model.TextDocument;

/**
 * The attribute arrays of a text document (stand-in for the word processor's pool): an array is
 * kept as it is given, and copying between pools hands the same array over.
 */
public class AttributePool {
    /** The pooled form of the array for attribute kind n (a copy of it). */
    public Object encode(short[] bookmark_cmd, int n) {
        return bookmark_cmd == null ? null : bookmark_cmd.clone();
    }

    private static final java.util.Map<TextDocument, AttributePool> POOLS = new java.util.WeakHashMap<>();

    /** The pool of the document's attribute arrays (made when first asked for). */
    public static AttributePool getPool(TextDocument theDocument) {
        synchronized (POOLS) {
            return POOLS.computeIfAbsent(theDocument, d -> new AttributePool());
        }
    }

    /** Adds the attribute array of kind n to the pool and gives its pooled form. */
    public Object addAttributes(short[] attrs, int n) {
        return encode(attrs, n);
    }

    /** Copies pooled attributes from one pool (document {@code sourceDocId}) to another (document {@code targetDocId}); gives the copy. */
    public static Object copy(AttributePool source, AttributePool target, int kind, Object objectValue, int sourceDocId, int targetDocId) {
        return objectValue instanceof short[] ? ((short[]) objectValue).clone() : objectValue;
    }

    /** The attribute array of a pooled value. */
    public short[] decode(int n, Object objectValue) {
        return objectValue instanceof short[] ? ((short[]) objectValue).clone() : null;
    }
}
