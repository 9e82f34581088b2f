package b.f;

/**
 * Stored object type 0x1a0000 of the document format. ClassIdRegistry creates one when it reads a
 * record with this type id.
 */
public class q {

    /** The type id this class is registered under. */
    public static final int TYPE_ID = 0x1a0000;

    public q() {
    }
}
