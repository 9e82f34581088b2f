package app.model;

/**
 * The PivotItem of the spreadsheet model.
 */
public interface PivotItem {

}
