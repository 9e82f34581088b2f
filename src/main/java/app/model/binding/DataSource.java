package app.model.binding;

/**
 * The DataSource of the spreadsheet model.
 */
public class DataSource {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    /** The key of a value: its name and the arguments that locate it. */
    protected static String vkey(String name, Object... at) {
        StringBuilder sb = new StringBuilder(name);
        for (Object o : at) {
            sb.append(':').append(o);
        }
        return sb.toString();
    }

    protected static Object vget(java.util.Map<String, Object> m, String k) {
        return m.get(k);
    }

    protected static double vnum(java.util.Map<String, Object> m, String k) {
        Object o = m.get(k);
        return o instanceof Number ? ((Number) o).doubleValue() : o instanceof Character ? (Character) o : 0;
    }

    protected static boolean vflag(java.util.Map<String, Object> m, String k) {
        return Boolean.TRUE.equals(m.get(k));
    }

    @SuppressWarnings("unchecked")
    protected static java.util.Vector<Object> vvec(java.util.Map<String, Object> m, String k) {
        Object o = m.get(k);
        if (!(o instanceof java.util.Vector)) {
            o = new java.util.Vector<Object>();
            m.put(k, o);
        }
        return (java.util.Vector<Object>) o;
    }

    public void write(java.util.List a0, int a1, int a2) {
        values.put("write", new Object[] {a0, a1, a2});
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
