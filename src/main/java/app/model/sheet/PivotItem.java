package app.model.sheet;

/**
 * The PivotItem of the spreadsheet model.
 */
public interface PivotItem {

}
