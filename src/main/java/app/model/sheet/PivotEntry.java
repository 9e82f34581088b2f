package app.model.sheet;

/**
 * An entry of a pivot table's field list: a pivot field or the group of data fields (every
 * {@link app.doc.model.LayoutItem} is one).
 */
public interface PivotEntry {
}
