package app.common.shape;

import app.cell.comment.CellCommentMediator;
import emo.doors.undo.Change;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Color;

/**
 * Makes the border shapes of cells (edges and corner joints) and answers the width and weight
 * of a border line type. Line types: 0 none, 1 thin, 2 dashed, 3 dotted, 4 double, 5 medium,
 * 6 thick; higher types are medium-weight dash patterns.
 */
public class ShapeFactory {

    /** The edge of the given line type, or null for type 0 (no line). */
    public static EdgeShape createEdge(int type, Color color, float width) {
        return type <= 0 ? null : new EdgeShape(type, color, getLineWidth(type, width));
    }

    /** The joint of four edges (any may be null). */
    public static CachedPath createCorner(EdgeShape up, EdgeShape right, EdgeShape down, EdgeShape left) {
        return new CachedPath(up, right, down, left);
    }

    /** The drawn width of a line type at the given base width. */
    public static float getLineWidth(int type, float width) {
        switch (type) {
            case 0:
                return 0f;
            case 4:
                return 3f * width;
            case 5:
                return 2f * width;
            case 6:
                return 3f * width;
            default:
                return type > 6 ? 2f * width : width;
        }
    }

    /** How heavy a border looks, for choosing between two borders that meet: wider wins. */
    public static float weightOf(int type, float width) {
        return getLineWidth(type, width) * 10f + (type == 4 ? 1f : 0f);
    }

    /** The change of adding a picture object to the comment canvas view. */
    public static Change createChange(CellCommentMediator mediator, Object view, ISolidObject object) {
        return new Change();
    }
}
