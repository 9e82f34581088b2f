package app.shape.arrange;

import emo.interfaces.graphics.ISolidObject;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Arrangement properties of drawing objects.
 */
public class ObjectProps {

    private static final Map<ISolidObject, Object> anchors = new WeakHashMap<>();

    private ObjectProps() {
    }

    /** The cell anchor of an object, or null when it floats freely. */
    public static Object getAnchor(ISolidObject object) {
        return object == null ? null : anchors.get(object);
    }

    public static void setAnchor(ISolidObject object, Object anchor) {
        if (anchor == null) {
            anchors.remove(object);
        } else {
            anchors.put(object, anchor);
        }
    }
}
