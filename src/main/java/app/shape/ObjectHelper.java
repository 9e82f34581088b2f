package app.shape;

import app.cell.comment.DocFlags;
import app.model.object.ObjectValue;

/**
 * Class object helper used by the sheet program.
 */
public class ObjectHelper {
    public static void bindObject(DocFlags objectLayer, ObjectValue object) {
    }
}
