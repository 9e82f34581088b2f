package app.model.data;

/**
 * The Updatable of the spreadsheet model.
 */
public class Updatable {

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

    public int getId() {
        return (int) vnum(values, vkey("Id"));
    }

    /** Takes the attributes that the parser holds; the binder is the document they belong to. */
    public void update(app.common.data.ReferenceParser parser, emo.doors.DataBinder binder) {
        values.put(vkey("Attributes"), parser);
    }
}
