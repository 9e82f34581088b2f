package app.core.text.model;

import app.doc.model.AttrElement;

/**
 * A run or paragraph of a text document: an attributed element with its kind (for example 4 for
 * a paragraph) and its length, and the index of its number format.
 */
public class TextElement extends AttrElement implements emo.doors.DoorCell {

    private byte kind;
    private long length;
    private int formatIndex = -1;

    public TextElement() {
    }

    public void setIndexes(emo.doors.AttrLibrary library, int attrIndex, int formatIndex, int extra) {
        setAttrIndex(attrIndex, null);
        if (formatIndex != -1) {
            this.formatIndex = formatIndex;
        }
    }

    public TextElement(long position, long length, byte kind, int attrIndex, short[] attrs) {
        super(position, attrIndex, attrs);
        this.length = length;
        this.kind = kind;
    }

    public byte getKind(TextDocument doc) {
        return kind;
    }

    public void setKind(byte kind) {
        this.kind = kind;
    }

    public long getLength() {
        return length;
    }

    public long getEnd() {
        return getPosition() + length;
    }

    /** The element's own attributes, or an empty array when it has none. */
    public short[] getEffectiveAttrs(TextDocument doc) {
        short[] a = getAttrs();
        return a == null ? new short[0] : a;
    }

    public int getFormatIndex() {
        return formatIndex;
    }

    public void setFormatIndex(int formatIndex) {
        this.formatIndex = formatIndex;
    }
}
