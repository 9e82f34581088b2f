package app.model.sheet;

/**
 * What highlights ranges of a workbook (the range highlighter).
 */
public interface HighlightHandler {
    /** Loads a range mark that a session of a shared book sent. */
    void load(Workbook workbook, String markerKey, Object indices);
}
