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

    /** Puts the shape on the given bounds (the editor's area). */
    public static void fitToBounds(java.awt.geom.Rectangle2D.Float editorBounds, ISolidObject shape) {
        if (editorBounds != null && shape != null) {
            shape.setBounds(editorBounds.x, editorBounds.y, editorBounds.width, editorBounds.height);
        }
    }

    public static boolean changeLayer(CellCommentMediator cellCommentMediator, ISolidObject[] objects, int direct, String operator) {
        return false;
    }
}
