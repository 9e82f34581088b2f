package app.shape.mediator;

import app.cell.comment.CellCommentMediator;
import app.shape.object.Canvas;
import emo.doors.undo.Change;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class canvas actions used by the sheet program.
 */
public class CanvasActions {
    public static Change addToCanvas(CellCommentMediator cellCommentMediator, Canvas canvas, ISolidObject iSolidObject) {
        return null;
    }

    public static void fitToBounds(Float floatValue, ISolidObject iSolidObject) {
    }

    public static boolean changeLayer(CellCommentMediator cellCommentMediator, ISolidObject[] iSolidObjects, int n, String stringValue) {
        return false;
    }
}
