package core.app.data.protect;

/**
 * Bits of a sheet's flag word.
 */
public final class SheetFlags {

    /** The sheet is protected. */
    public static final int FLAG_PROTECTED = 0x1;
    /** The sheet is hidden. */
    public static final int FLAG_HIDDEN = 0x2;

    private SheetFlags() {
    }
}
