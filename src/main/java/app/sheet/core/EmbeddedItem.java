package app.sheet.core;

/**
 * EmbeddedItem of the sheet (app.sheet.core).
 */
public class EmbeddedItem {
    private Object content;

    public Object getContent() {
        return content;
    }
}
