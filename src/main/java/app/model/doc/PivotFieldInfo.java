package app.model.doc;

/**
 * The PivotFieldInfo of the spreadsheet model.
 */
public interface PivotFieldInfo {

}
