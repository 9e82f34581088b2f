package app.model.table;

/**
 * A header cell of a pivot table's row or column area as the hit-testing code reads it: the item
 * of a field it shows, a data field, or a subtotal or total (see
 * {@link app.sheet.pivot.layout.SpannedCell}, the node the layout builds).
 */
public interface HeaderCell {

    /** The index of the item (or of the data field for a data item). */
    int getItemIndex();

    /** The cache index of the field (-1 for a data item). */
    int getFieldIndex();

    /** A cell of the data fields' entry. */
    boolean isDataItem();

    boolean isSubtotal();

    /** A cell of an item of a field (not a data item, not a total). */
    boolean isItem();

    boolean isTotal();

    /** The function of a subtotal cell. */
    int getSubtotalIndex();

    /** The index of the data field of a data item, or -1. */
    int getDataIndex();
}
