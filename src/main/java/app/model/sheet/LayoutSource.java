package app.model.sheet;

/**
 * The LayoutSource of the spreadsheet model.
 */
public interface LayoutSource {

}
