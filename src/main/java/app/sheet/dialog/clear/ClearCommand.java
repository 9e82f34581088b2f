package app.sheet.dialog.clear;

import java.awt.Frame;

import app.filter.ui.AutoFilter;
import app.model.sheet.FilterSource;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

/**
 * The Data menu's "Clear Filter" command: every row of the active sheet's filter range is shown
 * again and the filter's hidden-row lists are cleared.
 */
public class ClearCommand {

    public void run(Frame owner, Workbook workbook) {
        SheetModel sheet = workbook.getActiveSheet();
        FilterSource source = sheet.getFilterSource();
        if (source == null) {
            return;
        }
        AutoFilter filter = source.getFilter();
        if (filter == null) {
            filter = new AutoFilter();
            source.setFilter(filter);
        }
        // a sheet filter (no table view) unhides the rows it stored, as AutoFilter.applySelection does
        filter.clearFilterRows(sheet);
    }
}
