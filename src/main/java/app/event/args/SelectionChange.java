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
    ISolidObject[] iSolidObjects2;

    public SelectionChange() {
    }

    public SelectionChange(CellCommentMediator cellCommentMediator, ISolidObject[] iSolidObjects, Object objectValue, boolean flag) {
        this.cellCommentMediator = cellCommentMediator;
        this.iSolidObjects = iSolidObjects;
    }

    public SelectionChange(CellCommentMediator cellCommentMediator, ISolidObject[] iSolidObjects, ISolidObject[] iSolidObjects2) {
        this.cellCommentMediator = cellCommentMediator;
        this.iSolidObjects = iSolidObjects;
        this.iSolidObjects2 = iSolidObjects2;
    }
}
