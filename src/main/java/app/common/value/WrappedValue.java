package app.common.value;

/**
 * Wrapped value.
 */
public class WrappedValue {

    private Object inner;

    public Object getInner() {
        return inner;
    }
}
