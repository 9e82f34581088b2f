package app.graphics;

/**
 * Class editable view used by the sheet program.
 */
public class EditableView {
    int editMode;

    public int getEditMode() {
        return editMode;
    }
}
