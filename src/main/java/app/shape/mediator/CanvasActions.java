package app.shape.mediator;

import app.cell.comment.CellCommentMediator;
import app.shape.object.Canvas;
import emo.doors.undo.Change;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class canvas actions used by the sheet program.
 */
public class CanvasActions {
    public static Change addToCanvas(CellCommentMediator cellCommentMediator, Canvas currentCanvas, ISolidObject shape) {
        return null;
    }

    public static void fitToBounds(Float editorBounds2, ISolidObject shape) {
    }

    public static boolean changeLayer(CellCommentMediator cellCommentMediator, ISolidObject[] objects, int direct, String operator) {
        return false;
    }
}
