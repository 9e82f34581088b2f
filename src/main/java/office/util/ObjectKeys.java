package office.util;

import emo.interfaces.graphics.ISolidObject;

/**
 * Cache keys of drawing objects.
 */
public class ObjectKeys {

    private ObjectKeys() {
    }

    /** The key an object is cached under: its object id. */
    public static Integer keyOf(ISolidObject object) {
        return object == null ? null : object.getObjectID();
    }
}
