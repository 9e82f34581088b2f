package app.common.link;

/**
 * A cell value linked from another place (a book, sheet and cell): the value last read and where
 * it comes from.
 */
public class LinkedValue {

    private final String source;
    private Object value;

    public LinkedValue(String source, Object value) {
        this.source = source;
        this.value = value;
    }

    public String getSource() {
        return source;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? "" : String.valueOf(value);
    }
}
