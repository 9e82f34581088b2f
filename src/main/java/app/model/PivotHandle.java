package app.model;

/**
 * The PivotHandle of the spreadsheet model.
 */
public interface PivotHandle {

}
