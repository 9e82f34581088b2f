package app.event.args;

import app.cell.comment.CellCommentMediator;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class selection change used by the sheet program.
 */
public class SelectionChange {
    public SelectionChange() {
    }

    public SelectionChange(CellCommentMediator cellCommentMediator, ISolidObject[] iSolidObjects, Object objectValue, boolean flag) {
    }

    public SelectionChange(CellCommentMediator cellCommentMediator, ISolidObject[] iSolidObjects, ISolidObject[] iSolidObjects2) {
    }
}
