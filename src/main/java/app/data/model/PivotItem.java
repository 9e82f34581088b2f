package app.data.model;

/**
 * A pivot table as the data commands see it: the same table as {@link app.core.model.PivotItem}.
 */
public interface PivotItem extends app.core.model.PivotItem {
}
