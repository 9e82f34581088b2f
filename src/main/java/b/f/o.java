package b.f;

/**
 * Stored object type 0x2f0000 of the document format. ClassIdRegistry creates one when it reads a
 * record with this type id.
 */
public class o {

    /** The type id this class is registered under. */
    public static final int TYPE_ID = 0x2f0000;

    public o() {
    }
}
