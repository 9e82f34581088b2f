package app.doc.text.model;

/**
 * A piece of text copied out of a text document, with the attribute pairs it had.
 */
public class TextFragment {

    private final String text;
    private final short[] attrs;

    public TextFragment(String text, short[] attrs) {
        this.text = text == null ? "" : text;
        this.attrs = attrs;
    }

    public String getText() {
        return text;
    }

    public short[] getAttrs() {
        return attrs;
    }

    @Override
    public String toString() {
        return text;
    }
}
