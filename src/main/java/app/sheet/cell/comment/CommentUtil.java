package app.sheet.cell.comment;

import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

import java.awt.geom.Rectangle2D;

/**
 * CommentUtil of the sheet (app.sheet.cell.comment).
 */
public class CommentUtil {

    /** The bounds that hold the objects selected in the shape view, or null when none is. */
    public static Rectangle2D.Float getBounds(ShapeView p0) {
        ISolidObject[] objects = p0 == null ? null : p0.getSelectedObjects();
        Rectangle2D.Float r = null;
        for (int i = 0; objects != null && i < objects.length; i++) {
            if (objects[i] == null) {
                continue;
            }
            Rectangle2D.Float b = new Rectangle2D.Float(objects[i].getX(), objects[i].getY(), objects[i].getWidth(), objects[i].getHeight());
            if (r == null) {
                r = b;
            } else {
                r.add(b);
            }
        }
        return r;
    }
}
