package app.sheet.cell.comment;

import emo.interfaces.graphics.ShapeView;

/**
 * CommentUtil of the sheet (app.sheet.cell.comment).
 */
public class CommentUtil {

    public static Object getBounds(ShapeView p0) {
        return null;
    }
}
