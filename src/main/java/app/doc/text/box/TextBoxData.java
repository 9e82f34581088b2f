package app.doc.text.box;

import app.doc.edit.TextEditor;
import app.doc.text.view.TextView;
import app.text.model.TextSection;

/**
 * Text box data.
 */
public class TextBoxData {

    private TextEditor editor;
    private TextSection section;
    private int autoSize;
    private byte state;
    private TextView rootView;

    public TextEditor getEditor() {
        return editor;
    }

    public TextSection getSection() {
        return section;
    }

    public void setAutoSize(int i) {
        this.autoSize = i;
    }

    public void setState(byte b) {
        this.state = b;
    }

    public TextView getRootView() {
        return rootView;
    }

    public void clearContent() {
    }
}
