package app.text.model;

/**
 * Class text leaf used by the sheet program.
 */
public class TextLeaf extends app.doc.text.model.TextRange {
    private final String text;

    /** A run of text with its pooled attributes, to be put into the document. */
    public TextLeaf(Object attributes, String text, app.core.text.model.TextDocument doc) {
        super(0, text == null ? 0 : text.length(), attributes);
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }
}
