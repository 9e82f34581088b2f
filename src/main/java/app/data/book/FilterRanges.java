package app.data.book;

import app.cell.CellRange;

/**
 * The ranges an advanced filter works with: the list it filters, the criteria range and the range
 * the result is copied to. A column rule has none of them (null).
 */
public class FilterRanges {

    public CellRange getSourceRange() {
        return null;
    }

    public CellRange getCriteriaRange() {
        return null;
    }

    public CellRange getExtractRange() {
        return null;
    }

    /** The list range (the source range). */
    public CellRange getListRange() {
        return getSourceRange();
    }

    /** The range the result is copied to (the extract range). */
    public CellRange getCopyToRange() {
        return getExtractRange();
    }
}
