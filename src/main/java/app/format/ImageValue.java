package app.format;

/**
 * Class image value used by the sheet program.
 */
public class ImageValue implements Cloneable {
    String text;

    public String getText() {
        return text;
    }

    /** A copy for another place (cell table and row): the value does not depend on its place. */
    public Object clone(Object from, int fromRow, Object to, int toRow, int flags) {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return this;
        }
    }
}
