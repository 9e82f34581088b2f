package b.a0.c;

/**
 * Stored object type 0x410000 of the document format. ClassIdRegistry creates one when it reads a
 * record with this type id.
 */
public class u {

    /** The type id this class is registered under. */
    public static final int TYPE_ID = 0x410000;

    public u() {
    }
}
