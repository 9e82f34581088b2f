package app.data.book;

import app.cell.CellRange;

/**
 * Filter ranges.
 */
public class FilterRanges {

    private CellRange listRange;
    private Object criteriaRange;
    private Object copyToRange;

    public CellRange getListRange() {
        return listRange;
    }

    public Object getCriteriaRange() {
        return criteriaRange;
    }

    public Object getCopyToRange() {
        return copyToRange;
    }
}
