package app.model.table;

/**
 * A field of a pivot table's page, row or column area as the hit-testing code sees it: a pivot
 * field or the list of data fields (every {@link app.doc.model.LayoutItem} is one).
 */
public interface LayoutField {
}
