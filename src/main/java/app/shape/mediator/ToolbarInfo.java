package app.shape.mediator;

import app.cell.comment.CellCommentMediator;
import emo.interfaces.graphics.IToolbarInfo;

/**
 * Class toolbar info used by the sheet program.
 */
public class ToolbarInfo extends IToolbarInfo {
    CellCommentMediator cellCommentMediator;

    public ToolbarInfo() {
    }

    public ToolbarInfo(CellCommentMediator cellCommentMediator) {
        this.cellCommentMediator = cellCommentMediator;
    }
}
