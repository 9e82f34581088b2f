package app.doc.model;

import app.core.text.model.TextDocument;

/**
 * An element of a text document that carries attributes: its start position in the text, the
 * index of its attribute set in the document's attribute library, the record it belongs to and
 * its own attribute array (pairs of key and value).
 */
public class AttrElement extends app.model.tree.node.NodeRef {

    private long position;
    private int attrIndex;
    private int recordIndex;
    private short[] attrs;

    public AttrElement() {
    }

    public AttrElement(long position, int attrIndex, short[] attrs) {
        this.position = position;
        this.attrIndex = attrIndex;
        this.attrs = attrs;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public int getAttrIndex() {
        return attrIndex;
    }

    public void setAttrIndex(int attrIndex, TextDocument doc) {
        this.attrIndex = attrIndex;
        if (doc != null) {
            doc.markChanged();
        }
    }

    public int getRecordIndex() {
        return recordIndex;
    }

    public void setRecordIndex(int recordIndex) {
        this.recordIndex = recordIndex;
    }

    public short[] getAttrs() {
        return attrs;
    }

    public void setAttrs(short[] attrs) {
        this.attrs = attrs;
    }
}
