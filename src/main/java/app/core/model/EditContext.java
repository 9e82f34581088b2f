package app.core.model;

import java.awt.Component;
import java.awt.geom.Point2D;

import office.doc.model.shape.RectBox;

/**
 * The state of an edit in progress in a cell or text box: the editor and its component, the
 * caret (character position, screen offset and bias), whether the text changed, and whether the
 * edit is locked against input.
 */
public class EditContext {

    /** The value being edited. */
    public static class Editor {
        private Object value;

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }
    }

    private long caret;
    private final Editor editor = new Editor();
    private final Point2D.Float caretOffset = new Point2D.Float();
    private Component editorComponent;
    private Object bias;
    private boolean locked;
    private boolean changed;

    public EditContext() {
    }

    public EditContext(Component editorComponent) {
        this.editorComponent = editorComponent;
    }

    /** The caret's character position. */
    public long getCaret() {
        return caret;
    }

    public long getCaretPosition() {
        return caret;
    }

    public long getPosition() {
        return caret;
    }

    /** Puts the caret at an offset of the text. */
    public void setOffset(int offset) {
        setPosition(offset);
    }

    public void setPosition(long position) {
        this.caret = position;
    }

    private boolean caretVisible;

    /** Shows or hides the caret. */
    public void setVisible(boolean visible) {
        this.caretVisible = visible;
    }

    public boolean isVisible() {
        return caretVisible;
    }

    public void moveTo(long position) {
        this.caret = position;
    }

    /** Screen offset of the caret, unscaled. */
    public Point2D.Float getCaretOffset() {
        return caretOffset;
    }

    public void setCaretOffset(float x, float y) {
        caretOffset.setLocation(x, y);
    }

    public Object getBias() {
        return bias;
    }

    public void setBias(Object bias) {
        this.bias = bias;
    }

    /** The box of the character at the position: the caret offset, one line high. */
    public RectBox modelToView(long position, Object bias, RectBox box) {
        RectBox r = box != null ? box : new RectBox();
        r.x = caretOffset.x;
        r.y = caretOffset.y;
        return r;
    }

    /** The view that maps text positions to boxes: this context. */
    public EditContext getView() {
        return this;
    }

    /** The box of the character at the position; offset gets the caret offset within the view. */
    public RectBox modelToView(long position, Object bias, Point2D.Float offset, RectBox box) {
        if (offset != null) {
            offset.setLocation(caretOffset);
        }
        return modelToView(position, bias, box);
    }

    public Editor getEditor() {
        return editor;
    }

    public Component getEditorComponent() {
        return editorComponent;
    }

    public void setEditorComponent(Component editorComponent) {
        this.editorComponent = editorComponent;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
