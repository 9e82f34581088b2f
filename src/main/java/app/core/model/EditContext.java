package app.core.model;

import Point2D.Float;
import java.awt.Component;

/**
 * Edit context.
 */
public class EditContext {

    private int position;
    private Object bias;
    private boolean locked;
    private Component editorComponent;
    private Object editor;
    private boolean changed;
    private long caretPosition;
    private Float caretOffset;

    public void setPosition(int i) {
        this.position = i;
    }

    public Object getBias() {
        return bias;
    }

    public boolean isLocked() {
        return locked;
    }

    public Component getEditorComponent() {
        return editorComponent;
    }

    public Object getEditor() {
        return editor;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean flag) {
        this.changed = flag;
    }

    public long getCaretPosition() {
        return caretPosition;
    }

    public Float getCaretOffset() {
        return caretOffset;
    }
}
