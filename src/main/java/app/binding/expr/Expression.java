package app.binding.expr;

/**
 * The expression that binds a media object's data to a cell range (the text of the binding).
 */
public class Expression {

    private final String text;

    public Expression(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
