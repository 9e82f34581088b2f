/*
 * An undo change holding the solid graphic object it concerns, passed in when it is made.
 */
package app.sheet.edit.undo;

import emo.doors.undo.Change;
import emo.interfaces.graphics.ISolidObject;

/**
 * CommentMoveEdit of the sheet (app.sheet.edit.undo).
 */
public class CommentMoveEdit extends Change {
    private ISolidObject target;

    public CommentMoveEdit(ISolidObject target) {
        this.target = target;
    }
}
