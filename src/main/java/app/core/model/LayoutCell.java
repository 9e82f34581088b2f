package app.core.model;

/**
 * A header node of a pivot table's area as the layout painting code names it; the same node as
 * {@link app.sheet.pivot.layout.SpannedCell}.
 */
public class LayoutCell extends CellItem {

    public LayoutCell(Object value, int level, int position, int fieldIndex, int key) {
        super(value, level, position, fieldIndex, key);
    }
}
