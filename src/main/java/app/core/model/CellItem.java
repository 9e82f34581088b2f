package app.core.model;

/**
 * A header node of a pivot table's area as the border and style code names it; the same node as
 * {@link app.sheet.pivot.layout.SpannedCell}.
 */
public class CellItem extends app.sheet.pivot.layout.SpannedCell {

    public CellItem(Object value, int level, int position, int fieldIndex, int key) {
        super(value, level, position, fieldIndex, key);
    }
}
