package app.datasource;

/**
 * Filter snapshot.
 */
public class FilterSnapshot {

    private CellFilters cellFilters;

    public FilterSnapshot(CellFilters cellFilters) {
        this.cellFilters = cellFilters;
    }
}
