package app.autoform;

/**
 * The focus order of the record form dialog: its fields and buttons in layout order (top to
 * bottom, left to right). It also keeps a style preset and flags.
 */
public class ClipPasteHelper2 extends javax.swing.LayoutFocusTraversalPolicy {

    private int preset;
    private int flags;

    public int getPreset() {
        return preset;
    }

    public void setPreset(int preset) {
        this.preset = preset;
    }

    /** Bit 0 borders, 1 number formats, 2 font, 3 alignment, 4 fill, 5 sizes. */
    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
