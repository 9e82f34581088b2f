package app.sheet.edit.text;

/**
 * TextCursor of the sheet (app.sheet.edit.text).
 */
public class TextCursor {
    private Object textArea;
    private Object textView;

    public Object getTextArea() {
        return textArea;
    }

    public Object getTextView() {
        return textView;
    }
}
