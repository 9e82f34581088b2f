package app.calc.data;

/**
 * A cell value computed by a user-defined (add-in) function: the function's name and the value it
 * returned.
 */
public class CustomFunction {

    private final String name;
    private final Object value;

    public CustomFunction(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value == null ? "" : String.valueOf(value);
    }
}
