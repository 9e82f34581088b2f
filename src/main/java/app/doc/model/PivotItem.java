package app.doc.model;

/**
 * A pivot table as the field code sees it: the same table as {@link app.core.model.PivotItem}.
 */
public interface PivotItem extends app.core.model.PivotItem {
}
