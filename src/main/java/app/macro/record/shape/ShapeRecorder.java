package app.macro.record.shape;

import app.cell.comment.CellCommentMediator;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class shape recorder used by the sheet program.
 */
public class ShapeRecorder {
    public static void recordAdd(CellCommentMediator cellCommentMediator, ISolidObject shape) {
    }
}
