package app.model.sheet;

/**
 * The SheetListener of the spreadsheet model.
 */
public interface SheetListener {

}
