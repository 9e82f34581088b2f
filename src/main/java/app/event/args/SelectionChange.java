/*
 * Undo change entry that holds a comment mediator and an array of drawing objects; the no-argument
 * constructor leaves both null.
 */
package app.event.args;

import app.cell.comment.CellCommentMediator;
import emo.doors.undo.ChangeList;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class selection change used by the sheet program.
 */
public class SelectionChange extends ChangeList {
    CellCommentMediator cellCommentMediator;
    ISolidObject[] iSolidObjects;

    public SelectionChange() {
    }

    /**
     * Keeps the mediator and the array reference as given; the array is not copied, so later
     * changes to it show in this entry.
     */
    public SelectionChange(CellCommentMediator cellCommentMediator, ISolidObject[] iSolidObjects, Object objectValue, boolean flag) {
        this.cellCommentMediator = cellCommentMediator;
        this.iSolidObjects = iSolidObjects;
    }

    public SelectionChange(CellCommentMediator cellCommentMediator, ISolidObject[] objects, ISolidObject[] iSolidObjects) {
        this.cellCommentMediator = cellCommentMediator;
        this.iSolidObjects = objects;
        this.iSolidObjects = iSolidObjects;
    }
}
