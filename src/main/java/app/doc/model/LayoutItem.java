package app.doc.model;

/**
 * An entry of a pivot table's layout areas (page, row, column, data): a pivot field, or the group
 * of data fields that stands as one entry of the row or column area.
 */
public interface LayoutItem extends app.model.sheet.PivotEntry, app.model.FieldElement, app.model.table.LayoutField {

    /** The name the entry shows. */
    String getName();
}
