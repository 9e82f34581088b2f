package app.model.sheet;

/**
 * A header node of a pivot table's area (the class the area builds; SpannedCell, CellItem and
 * LayoutCell name the same node).
 */
public class PivotCell extends app.core.model.LayoutCell {

    public PivotCell(Object value, int level, int position, int fieldIndex, int key) {
        super(value, level, position, fieldIndex, key);
    }
}
