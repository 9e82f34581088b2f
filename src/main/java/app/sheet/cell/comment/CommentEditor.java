package app.sheet.cell.comment;

/**
 * The editing of a cell comment in a sheet view: the comment object being edited, if any.
 */
public class CommentEditor {
    private Object editObject;
    private boolean editing;

    /** Starts editing a comment object. */
    public void startEdit(Object comment) {
        this.editObject = comment;
        this.editing = comment != null;
    }

    public Object getEditObject() {
        return editObject;
    }

    public boolean isEditing() {
        return editing;
    }

    /** Ends the editing; the comment keeps what was typed. */
    public void stopEdit() {
        editing = false;
        editObject = null;
    }
}
