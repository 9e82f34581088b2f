package app.model.sheet;

/**
 * The AttrListener of the spreadsheet model.
 */
public interface AttrListener {

}
