package app.model.sheet;

/**
 * The RangeMarkProvider of the spreadsheet model.
 */
public interface RangeMarkProvider extends HighlightHandler {

}
