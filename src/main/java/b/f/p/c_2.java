package b.f.p;

/**
 * Stored object type 0x260000 of the document format. ClassIdRegistry creates one when it reads a
 * record with this type id.
 */
public class c_2 {

    /** The type id this class is registered under. */
    public static final int TYPE_ID = 0x260000;

    public c_2() {
    }
}
