package app.model.sheet;

import app.filter.ui.AutoFilter;

/**
 * The filter state a sheet keeps while it has no live filter (as read from a file): the source
 * range the filter worked on. It makes the filter again.
 */
public class FilterState {
    private final FilterSource source;

    public FilterState(FilterSource source) {
        this.source = source;
    }

    public FilterSource getSource() {
        return source;
    }

    /** A new filter bound to the saved source. */
    public AutoFilter createFilter() {
        AutoFilter filter = new AutoFilter();
        filter.setSource(source);
        return filter;
    }
}
