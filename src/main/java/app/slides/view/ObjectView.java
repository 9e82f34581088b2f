package app.slides.view;

import emo.interfaces.graphics.ISolidObject;

/**
 * Class object view used by the sheet program.
 */
public class ObjectView {
    ISolidObject editObject;
    boolean editing;
    int editMode;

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
