package app.core.sheet;

/**
 * Something that owns editable content (a cell's formula editor host, a text box): it knows
 * whether its content changed since it was last saved.
 */
public class ContentOwner {

    private boolean modified;

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }
}
