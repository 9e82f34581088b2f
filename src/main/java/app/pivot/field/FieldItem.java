package app.pivot.field;

/**
 * Class field item used by the sheet program.
 */
public class FieldItem {
    int index;
    boolean hidden;
    boolean selected;
    int id;

    public int getIndex() {
        return index;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getId() {
        return id;
    }

    public void setHidden(boolean flag) {
        this.hidden = flag;
    }
}
