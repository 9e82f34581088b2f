package app.sheet.dialog.datasource;

import java.awt.Frame;

import app.datasource.CellFilters;
import app.datasource.FilterItem;
import app.model.sheet.Workbook;

/**
 * The Data menu's "Database Query...": edits the query whose range holds the active cell, or
 * starts a new query into the sheet when there is none.
 */
public class QueryDialog {
    private final Frame owner;
    private final Workbook workbook;
    private final String sql;

    public QueryDialog(Frame owner, Workbook workbook, String sql) {
        this.owner = owner;
        this.workbook = workbook;
        this.sql = sql;
    }

    public void show() {
        FilterItem item = CellFilters.findItem(workbook, workbook.getActiveSheet());
        if (item != null) {
            item.edit(workbook, owner);
        } else {
            CellFilters.createQuery(workbook, workbook.getAppContext());
        }
    }
}
