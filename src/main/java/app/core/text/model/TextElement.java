package app.core.text.model;

/**
 * Text element.
 */
public class TextElement {

    private int attrIndex;
    private Object attrs;

    public int getAttrIndex() {
        return attrIndex;
    }

    public void setAttrIndex(int i, TextDocument textDocument) {
    }

    public int getKind(TextDocument textDocument) {
        return 0;
    }

    public short[] getEffectiveAttrs(TextDocument textDocument) {
        return null;
    }

    public Object getAttrs() {
        return attrs;
    }
}
