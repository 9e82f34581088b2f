package b.a0.c;

import emo.doors.Formats;

/**
 * Number-format helper of a sheet table. SheetTable creates it by class name with the arguments
 * (owner, mode) and hands it the document's format pool.
 */
public class a2 {

    private final Object owner;
    private final int mode;
    private Formats formats;

    public a2() {
        this(null, 0);
    }

    public a2(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    public a2(Object owner, Integer mode) {
        this(owner, mode == null ? 0 : mode.intValue());
    }

    public Object getOwner() {
        return owner;
    }

    public int getMode() {
        return mode;
    }

    public void setFormats(Formats formats) {
        this.formats = formats;
    }

    public Formats getFormats() {
        return formats;
    }
}
