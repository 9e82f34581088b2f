package b.n.d;

/**
 * Stored object type 0x1a4000 of the document format. ClassIdRegistry creates one when it reads a
 * record with this type id.
 */
public class a_2 {

    /** The type id this class is registered under. */
    public static final int TYPE_ID = 0x1a4000;

    public a_2() {
    }
}
