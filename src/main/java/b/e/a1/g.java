package b.e.a1;

/**
 * Stored object type 0x1a3100 of the document format. ClassIdRegistry creates one when it reads a
 * record with this type id.
 */
public class g {

    /** The type id this class is registered under. */
    public static final int TYPE_ID = 0x1a3100;

    public g() {
    }
}
