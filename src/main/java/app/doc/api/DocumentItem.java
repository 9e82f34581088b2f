package app.doc.api;

/**
 * An item of a document format preview (a cell of an auto-format sample): its text and style
 * index.
 */
public class DocumentItem {

    private final String text;
    private final int styleIndex;

    public DocumentItem(String text, int styleIndex) {
        this.text = text;
        this.styleIndex = styleIndex;
    }

    public String getText() {
        return text;
    }

    public int getStyleIndex() {
        return styleIndex;
    }
}
