package app.shape.layout;

import emo.interfaces.graphics.ISolidObject;

/**
 * Lays out the direct children of a shape.
 */
public class ChildLayout {

    private ChildLayout() {
    }

    /** Places the children side by side under the parent, each as wide as an equal share. */
    public static void layout(Object view, Object parent, ISolidObject[] children) {
        if (!(parent instanceof ISolidObject) || children == null || children.length == 0) {
            return;
        }
        ISolidObject p = (ISolidObject) parent;
        int w = Math.max(1, p.getWidth() / children.length);
        for (int i = 0; i < children.length; i++) {
            if (children[i] != null) {
                children[i].setBounds(p.getX() + i * w, p.getY() + p.getHeight(), w, children[i].getHeight());
            }
        }
    }
}
