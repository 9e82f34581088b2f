package app.common.graphics;

/**
 * A drawing object wrapped as the target of a command (for example an embedded object being
 * activated); it holds the object.
 */
public class WrappedObject {

    private final Object object;

    public WrappedObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
