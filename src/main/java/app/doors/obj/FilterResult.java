package app.doors.obj;

import app.cell.CellRange;

/**
 * The ranges of an advanced filter: the list it filters, the criteria range and the range the
 * result is copied to. A missing range is kept as an empty {@link CellRange}.
 */
public class FilterResult extends FilterCriteria {

    private final CellRange sourceRange;
    private final CellRange criteriaRange;
    private final CellRange extractRange;

    public FilterResult(CellRange sourceRange, CellRange criteriaRange, CellRange extractRange) {
        this.sourceRange = sourceRange != null ? sourceRange : new CellRange();
        this.criteriaRange = criteriaRange != null ? criteriaRange : new CellRange();
        this.extractRange = extractRange != null ? extractRange : new CellRange();
    }

    @Override
    public CellRange getSourceRange() {
        return sourceRange;
    }

    @Override
    public CellRange getCriteriaRange() {
        return criteriaRange;
    }

    @Override
    public CellRange getExtractRange() {
        return extractRange;
    }
}
