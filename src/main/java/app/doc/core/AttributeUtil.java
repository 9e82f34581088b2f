package app.doc.core;

/**
 * Attribute util.
 */
public class AttributeUtil {

    public static Object getLeader(short[] shorts, int i) {
        return null;
    }

    public static Object getAlignment(short[] shorts, int i) {
        return null;
    }

    public static short[] merge(short[] shorts, short[] shorts2) {
        return null;
    }
}
