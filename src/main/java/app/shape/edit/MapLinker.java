package app.shape.edit;

import emo.interfaces.graphics.ISolidObject;
import app.shape.layout.ChildLayout;

/**
 * Keeps child shapes attached to their parent.
 */
public class MapLinker {

    private MapLinker() {
    }

    /** Links the child shapes to their parent again after a paste: they are laid out under it. */
    public static void linkChild(Object mediator, ISolidObject parent, ISolidObject[] children) {
        ChildLayout.layout(mediator, parent, children);
    }
}
