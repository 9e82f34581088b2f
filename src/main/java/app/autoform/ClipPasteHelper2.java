package app.autoform;

/**
 * The part of an auto-format paste that is kept between the copy and the paste: the style preset
 * and whether borders, formats, alignment and sizes are pasted.
 */
public class ClipPasteHelper2 {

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
