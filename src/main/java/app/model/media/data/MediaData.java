package app.model.media.data;

/**
 * The MediaData of the spreadsheet model.
 */
public class MediaData {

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

    public app.binding.expr.Expression getExpression() {
        Object v = vget(values, vkey("Expression"));
        return v instanceof app.binding.expr.Expression ? (app.binding.expr.Expression) v : null;
    }

    public app.model.sheet.SheetModel getSource() {
        Object v = vget(values, vkey("Source"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    /** The data source the media is bound to, or null. */
    public app.model.binding.DataSource getDataSource() {
        Object v = values.get("DataSource");
        return v instanceof app.model.binding.DataSource ? (app.model.binding.DataSource) v : null;
    }

    public void setDataSource(app.model.binding.DataSource source) {
        values.put("DataSource", source);
    }
}
