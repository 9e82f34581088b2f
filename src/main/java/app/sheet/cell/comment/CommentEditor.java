package app.sheet.cell.comment;

/**
 * The editing of a cell comment in a sheet view: the comment object being edited, if any.
 */
public class CommentEditor {
    private emo.interfaces.graphics.ISolidObject editObject;
    private boolean editing;

    /** Starts editing a comment object. */
    public void startEdit(emo.interfaces.graphics.ISolidObject comment) {
        this.editObject = comment;
        this.editing = comment != null;
    }

    public emo.interfaces.graphics.ISolidObject getEditObject() {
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
