package app.model.binding;

/**
 * The DataSource of the spreadsheet model.
 */
public class DataSource {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public void write(java.util.List list, int start, int count) {
        values.put("write", new Object[] {list, start, count});
    }

    /** The document, bind range and expression the source was bound through. */
    private Object document;
    private int bindRange;
    private app.binding.expr.Expression expression;

    public void setBinding(Object document, int bindRange, app.binding.expr.Expression expression) {
        this.document = document;
        this.bindRange = bindRange;
        this.expression = expression;
    }

    public Object getDocument() {
        return document;
    }

    public int getBindRange() {
        return bindRange;
    }

    public app.binding.expr.Expression getBindExpression() {
        return expression;
    }
}
