package office.object.edit;

import emo.interfaces.graphics.ISolidObject;

/**
 * Refreshes drawing objects after a paste.
 */
public class ObjectRefresher {

    private ObjectRefresher() {
    }

    /** Marks the objects selected (or not) again so that their views repaint. */
    public static void refresh(ISolidObject[] objects, boolean selected) {
        if (objects != null) {
            for (ISolidObject o : objects) {
                if (o != null) {
                    o.setSelected(null, selected);
                }
            }
        }
    }
}
