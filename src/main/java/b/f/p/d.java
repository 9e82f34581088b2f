package b.f.p;

/**
 * Stored object type 0x280000 of the document format. ClassIdRegistry creates one when it reads a
 * record with this type id.
 */
public class d {

    /** The type id this class is registered under. */
    public static final int TYPE_ID = 0x280000;

    public d() {
    }
}
