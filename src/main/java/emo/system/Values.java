package emo.system;

/**
 * The helpers of the classes that keep the values of some members in a map by name: the key of
 * a value, and the value read as an object, a number, a flag or a vector.
 */
public final class Values {

    private Values() {
    }

    /** The key of a value: its name and the arguments that locate it. */
    public static String vkey(String name, Object... at) {
        StringBuilder sb = new StringBuilder(name);
        for (Object o : at) {
            sb.append(':').append(o);
        }
        return sb.toString();
    }

    public static Object vget(java.util.Map<String, Object> m, String k) {
        return m.get(k);
    }

    public static double vnum(java.util.Map<String, Object> m, String k) {
        Object o = m.get(k);
        return o instanceof Number ? ((Number) o).doubleValue() : o instanceof Character ? (Character) o : 0;
    }

    public static boolean vflag(java.util.Map<String, Object> m, String k) {
        return Boolean.TRUE.equals(m.get(k));
    }

    @SuppressWarnings("unchecked")
    public static java.util.Vector<Object> vvec(java.util.Map<String, Object> m, String k) {
        Object o = m.get(k);
        if (!(o instanceof java.util.Vector)) {
            o = new java.util.Vector<Object>();
            m.put(k, o);
        }
        return (java.util.Vector<Object>) o;
    }
}
