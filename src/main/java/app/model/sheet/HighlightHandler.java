package app.model.sheet;

/**
 * What highlights ranges of a workbook (the range highlighter).
 */
public interface HighlightHandler {
}
