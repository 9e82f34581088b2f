package app.sheet.cell.comment;

/**
 * CommentEditor of the sheet (app.sheet.cell.comment).
 */
public class CommentEditor {
    private Object editObject;
    private boolean editing;

    public Object getEditObject() {
        return editObject;
    }

    public boolean isEditing() {
        return editing;
    }

    public void stopEdit() {
        // GEN
        
    }
}
