package app.model;

/**
 * An entry of a pivot table's areas as the layout code sees it: a pivot field or the list of data
 * fields (every {@link app.doc.model.LayoutItem} is one).
 */
public interface FieldElement {
}
