package b.f.f;

/**
 * Stored object type 0xc0000 of the document format. ClassIdRegistry creates one when it reads a
 * record with this type id.
 */
public class k {

    /** The type id this class is registered under. */
    public static final int TYPE_ID = 0xc0000;

    public k() {
    }
}
