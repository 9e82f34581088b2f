package b.e.a1;

/**
 * Stored object type 0x1a3200 of the document format. ClassIdRegistry creates one when it reads a
 * record with this type id.
 */
public class d {

    /** The type id this class is registered under. */
    public static final int TYPE_ID = 0x1a3200;

    public d() {
    }
}
