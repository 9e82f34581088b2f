package app.pivot.field;

/**
 * Class field item used by the sheet program.
 */
public class FieldItem {
    int index;
    boolean hidden;

    public int getIndex() {
        return index;
    }

    public boolean isHidden() {
        return hidden;
    }
}
