package app.base.edit;

/**
 * Text object.
 */
public class TextObject {

    private int selectionStart;
    private int selectionEnd;
    private Object cursor;
    private Object container;

    public int getSelectionStart() {
        return selectionStart;
    }

    public int getSelectionEnd() {
        return selectionEnd;
    }

    public Object getCursor() {
        return cursor;
    }

    public Object getContainer() {
        return container;
    }
}
