package app.api.element.container;

/**
 * Container element.
 */
public class ContainerElement {

    private Object parent;
    private float height;

    public Object getParent() {
        return parent;
    }

    public float getHeight() {
        return height;
    }
}
