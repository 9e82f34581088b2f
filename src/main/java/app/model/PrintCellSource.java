package app.model;

/**
 * The PrintCellSource of the spreadsheet model.
 */
public interface PrintCellSource {

}
