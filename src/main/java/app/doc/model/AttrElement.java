package app.doc.model;

/**
 * Attr element.
 */
public class AttrElement {

    private long position;
    private int recordIndex;
    private Object attrs;

    public long getPosition() {
        return position;
    }

    public int getRecordIndex() {
        return recordIndex;
    }

    public Object getAttrs() {
        return attrs;
    }
}
