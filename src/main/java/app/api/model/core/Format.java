package app.api.model.core;

/**
 * A set of text attributes, kept as the attribute array of the text model (pairs of attribute
 * key and value). Subclasses say how the array is read.
 */
public class Format {

    protected short[] data;

    public Format() {
    }

    public Format(short[] data) {
        this.data = data;
    }

    /** The attribute array, or null when the format holds none. */
    public short[] getData(Object document) {
        return data;
    }

    /** The attribute array read against a document: the same as {@link #getData}. */
    public short[] getStyles(Object document) {
        return getData(document);
    }

    public void setData(short[] data) {
        this.data = data;
    }

    public boolean isEmpty() {
        return data == null || data.length == 0;
    }
}
