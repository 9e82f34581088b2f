/*
 * Holds an inclusive rectangle in public fields and keeps its own criteria array beside the one
 * set on FilterSource.
 */
package app.sheet.edit.criteria;

import app.doors.obj.FilterCriteria;
import app.model.sheet.FilterSource;

/**
 * The range of an auto filter and the criteria of its columns, one per column.
 */
public class FilterRange extends FilterSource {
    public int startRow;
    public int startColumn;
    public int endRow;
    public int endColumn;
    private FilterCriteria[] criteria = new FilterCriteria[0];

    public FilterRange() {
    }

    public FilterRange(int startRow, int startColumn, int endRow, int endColumn) {
        this.startRow = startRow;
        this.startColumn = startColumn;
        this.endRow = endRow;
        this.endColumn = endColumn;
        // One slot per column, all null at first: columns 2 to 5 give 4 slots.
        this.criteria = new FilterCriteria[endColumn - startColumn + 1];
    }

    public FilterCriteria[] getCriteria() {
        return criteria;
    }

    @Override
    public void setCriteria(FilterCriteria[] criteria) {
        super.setCriteria(criteria);
        // Null is stored as an empty array, so getCriteria here never returns null.
        this.criteria = criteria != null ? criteria : new FilterCriteria[0];
    }

    public boolean contains(int row, int col) {
        // Both ends count: row endRow and column endColumn are inside the range.
        return row >= startRow && row <= endRow && col >= startColumn && col <= endColumn;
    }
}
