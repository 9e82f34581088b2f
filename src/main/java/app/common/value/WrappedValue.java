package app.common.value;

/**
 * A cell value wrapped with extra information; {@link #getInner()} gives the value itself.
 */
public class WrappedValue {

    private final Object inner;

    public WrappedValue(Object inner) {
        this.inner = inner;
    }

    public Object getInner() {
        return inner;
    }
}
