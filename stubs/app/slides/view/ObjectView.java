package app.slides.view;

import emo.interfaces.graphics.ISolidObject;

/**
 * Stand-in for the slides program, which this project does not hold: ObjectView keeps the state callers
 * set and answers from it; it does no work of that host.
 */
public class ObjectView {
    ISolidObject editObject;
    boolean editing;
    int editMode;
    app.text.view.DocumentView editor;

    /** The text editor of the object being edited, or null. */
    public app.text.view.DocumentView getEditor() {
        return editor;
    }

    public ISolidObject getEditObject() {
        return editObject;
    }

    public boolean isEditing() {
        return editing;
    }

    public int getEditMode() {
        return editMode;
    }
}
