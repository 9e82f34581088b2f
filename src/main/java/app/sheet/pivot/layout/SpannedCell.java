package app.sheet.pivot.layout;

import emo.sheet.Cell;

/**
 * A header node of a pivot table's row or column area (see {@link AxisArea}): the cell of one
 * item of one field at a level of the area, which covers span positions (its children and
 * subtotals). segment marks an item whose children are not laid out below it, expanded an item
 * whose children are shown.
 */
public class SpannedCell extends Cell implements app.model.table.HeaderCell {

    /** An item laid out on its own: no children are laid out below it. */
    public boolean segment;

    /** The children of the item are shown. */
    public boolean expanded;

    /** The level (field depth) of the node in its area. */
    protected int level;

    /** The first position the node covers. */
    protected int position;

    /** The index of the field in the pivot cache (-1 for the data fields, -2 for a total). */
    protected int fieldIndex;

    /** The item key of the node (the item's index in its field, or the data field index). */
    protected int itemKey;

    /** The number of children the node has. */
    protected int childCount;

    public SpannedCell(Object value, int level, int position, int fieldIndex, int key) {
        super(value);
        this.level = level;
        this.position = position;
        this.fieldIndex = fieldIndex;
        this.itemKey = key;
        setPivotState(key, 1, key, false, false, 0, false);
        this.expanded = true;
    }

    /** Sets the positions covered, whether the node is a total or a subtotal, and its type. */
    public void setState(int span, boolean total, boolean subtotal, int subtotalType) {
        setPivotState(itemKey, span, itemKey, total, subtotal, subtotalType, false);
    }

    /** A node of the data fields' entry: it repeats its parent's records for data field getKey(). */
    protected boolean dataCopy;

    public void setCopy(boolean copy) {
        this.dataCopy = copy;
    }

    @Override
    public boolean isCopy() {
        return dataCopy || super.isCopy();
    }

    /** The item key of the node. */
    @Override
    public int getKey() {
        return itemKey;
    }

    public int getLevel() {
        return level;
    }

    public int getPosition() {
        return position;
    }

    public int getFieldIndex() {
        return fieldIndex;
    }

    /** The last position the node covers. */
    public int getEndPosition() {
        return position + Math.max(1, getSpan()) - 1;
    }

    public boolean hasChildren() {
        return childCount > 0;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int count) {
        this.childCount = count;
    }

    /** A node that shows no value (an empty label). */
    public boolean isBlank() {
        Object v = getValue();
        return v == null || "".equals(v);
    }

    /** Whether the node covers position pos. */
    public boolean covers(int pos) {
        return pos >= position && pos <= getEndPosition();
    }

    public boolean isDataItem() {
        return fieldIndex == -1;
    }

    public boolean isItem() {
        return fieldIndex >= 0 && !isTotal();
    }

    public int getSubtotalIndex() {
        return isSubtotal() ? getSubtotalType() : -1;
    }

    public int getDataIndex() {
        return fieldIndex == -1 ? itemKey : -1;
    }
}
