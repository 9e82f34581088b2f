package b.m.a.a;

/**
 * Stored object type 0x1c4000 of the document format. ClassIdRegistry creates one when it reads a
 * record with this type id.
 */
public class e {

    /** The type id this class is registered under. */
    public static final int TYPE_ID = 0x1c4000;

    public e() {
    }
}
