package app.doc.text.box;

import app.doc.edit.TextEditor;
import app.doc.text.view.TextView;
import app.text.model.TextSection;
import emo.interfaces.graphics.SolidContentInterface;

/**
 * The content of a text box or comment shape: the editor of its text, the section of the text it
 * shows, the root of its text views, its auto-size mode and its state.
 */
public class TextBoxData implements SolidContentInterface {

    private final TextEditor editor;
    private final TextSection section = new TextSection();
    private final TextView rootView = new TextView(null);
    private int autoSize;
    private byte state;

    public TextBoxData(TextEditor editor) {
        this.editor = editor != null ? editor : new TextEditor(null, this);
    }

    public TextEditor getEditor() {
        return editor;
    }

    public TextSection getSection() {
        return section;
    }

    /** The root view, showing the editor's current text. */
    public TextView getRootView() {
        rootView.setText(editor.getDocument().getText());
        return rootView;
    }

    public int getAutoSize() {
        return autoSize;
    }

    public void setAutoSize(int autoSize) {
        this.autoSize = autoSize;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }

    /** Removes all the text. */
    public void clearContent() {
        editor.clear();
    }

    private Object content;

    /** Sets the box's content cell (the range start..end of the given kind). */
    public void setContent(Object cell, int start, int end, Object kind) {
        this.content = cell;
    }

    public Object getContent() {
        return content;
    }
}
