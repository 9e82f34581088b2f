package app.shape.mediator;

import app.cell.comment.CellCommentMediator;

/**
 * Class toolbar info used by the sheet program.
 */
public class ToolbarInfo {
    public ToolbarInfo() {
    }

    public ToolbarInfo(CellCommentMediator cellCommentMediator) {
    }
}
