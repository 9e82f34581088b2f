package b.f.f;

/**
 * Stored object type 0xb0000 of the document format. ClassIdRegistry creates one when it reads a
 * record with this type id.
 */
public class j {

    /** The type id this class is registered under. */
    public static final int TYPE_ID = 0xb0000;

    public j() {
    }
}
