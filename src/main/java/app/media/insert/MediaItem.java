package app.media.insert;

/**
 * Class media item used by the sheet program.
 */
public class MediaItem implements Cloneable {
    String text;
    String fileName;

    public String getText() {
        return text;
    }

    public String getFileName() {
        return fileName;
    }

    public String getName(int n) {
        return null;
    }

    /** A copy of this item. */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A copy for another place (from a cell table and row to another): an item does not depend on
     * its place, so this is a plain copy.
     */
    public Object clone(Object from, int fromRow, Object to, int toRow, int flags) {
        return clone();
    }
}
