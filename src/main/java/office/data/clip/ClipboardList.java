package office.data.clip;

/**
 * The entries of the clip collection object.
 */
public class ClipboardList {

    private ClipboardEntry[] entries = new ClipboardEntry[0];
    private boolean editing;

    /** Whether the list is being edited, so pasted entries go into it. */
    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public void setEntries(ClipboardEntry[] entries) {
        this.entries = entries == null ? new ClipboardEntry[0] : entries;
    }

    public ClipboardEntry[] getEntries() {
        return entries;
    }

    /** The width of the widest entry. */
    public int getWidth() {
        int w = 0;
        for (ClipboardEntry e : entries) {
            w = Math.max(w, e == null ? 0 : e.getWidth());
        }
        return w;
    }

    /** The entries stacked one under another. */
    public int getHeight() {
        int h = 0;
        for (ClipboardEntry e : entries) {
            h += e == null ? 0 : e.getHeight();
        }
        return h;
    }
}
