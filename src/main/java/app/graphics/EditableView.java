package app.graphics;

/**
 * Class editable view used by the sheet program.
 */
public class EditableView extends app.office.EditorView {
    int editMode;

    public int getEditMode() {
        return editMode;
    }
}
