package app.pivot.field;

/**
 * An item of a pivot field as the layout code sees it; PivotItem is the class that holds it.
 * The id of an item is its index in the field's cache. Expanded is its show-detail state.
 */
public abstract class FieldItem {
    private boolean expanded = true;

    public abstract int getIndex();

    public abstract boolean isHidden();

    public abstract boolean isSelected();

    public abstract void setSelected(boolean flag);

    public abstract void setHidden(boolean flag);

    public int getId() {
        return getIndex();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean flag) {
        this.expanded = flag;
    }
}
