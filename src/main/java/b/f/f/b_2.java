package b.f.f;

/**
 * Stored object type 0x30000 of the document format. ClassIdRegistry creates one when it reads a
 * record with this type id.
 */
public class b_2 {

    /** The type id this class is registered under. */
    public static final int TYPE_ID = 0x30000;

    public b_2() {
    }
}
