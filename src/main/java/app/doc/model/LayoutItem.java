package app.doc.model;

/**
 * A header cell of a pivot table's layout moved between positions: the field it shows and its
 * item index.
 */
public class LayoutItem {

    private final int field;
    private final int item;

    public LayoutItem(int field, int item) {
        this.field = field;
        this.item = item;
    }

    public int getField() {
        return field;
    }

    public int getItem() {
        return item;
    }
}
