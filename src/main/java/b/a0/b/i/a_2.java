package b.a0.b.i;

/**
 * Stored object type 0x400000 of the document format. ClassIdRegistry creates one when it reads a
 * record with this type id.
 */
public class a_2 {

    /** The type id this class is registered under. */
    public static final int TYPE_ID = 0x400000;

    public a_2() {
    }
}
