package app.api.element.container;

/**
 * A frame of a text document that holds other content (a text frame or a table cell): its parent
 * frame and its height.
 */
public class ContainerElement {

    private final ContainerElement parent;
    private float height;

    public ContainerElement(ContainerElement parent, float height) {
        this.parent = parent;
        this.height = height;
    }

    public ContainerElement getParent() {
        return parent;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
