package app.sheet.tables.pivot.model;

/**
 * PivotFieldItem of the sheet (app.sheet.tables.pivot.model).
 */
public class PivotFieldItem {
    public Object A;
    public Object Example;
    private int id;
    private boolean hidden;
    private boolean dataItem;
    private int itemIndex;
    private boolean subtotal;
    private int fieldIndex;
    private long subtotalIndex;
    private boolean item;
    private boolean total;
    private boolean expanded;

    public int getId() {
        return id;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setExpanded(boolean p0) {
        this.expanded = p0;
    }

    public void setHidden(boolean p0) {
        this.hidden = p0;
    }

    public boolean isDataItem() {
        return dataItem;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public boolean isSubtotal() {
        return subtotal;
    }

    public int getFieldIndex() {
        return fieldIndex;
    }

    public long getSubtotalIndex() {
        return subtotalIndex;
    }

    public boolean isItem() {
        return item;
    }

    public boolean isTotal() {
        return total;
    }
}
