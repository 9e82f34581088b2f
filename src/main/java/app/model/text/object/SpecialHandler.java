package app.model.text.object;

/**
 * The SpecialHandler of the spreadsheet model.
 */
public interface SpecialHandler {

}
