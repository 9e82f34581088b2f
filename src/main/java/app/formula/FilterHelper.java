package app.formula;

import app.model.sheet.SheetModel;

/**
 * Filter queries that formula walks make on the sheets they read.
 */
public class FilterHelper {

    private FilterHelper() {
    }

    /** Whether the sheet has a filter applied, so that its hidden rows are filtered out. */
    public static boolean isFiltered(SheetModel sheet) {
        return sheet != null && sheet.isFiltered();
    }
}
