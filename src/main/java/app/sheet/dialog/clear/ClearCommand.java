package app.sheet.dialog.clear;

import java.awt.Frame;

import app.filter.ui.AutoFilter;
import app.model.sheet.FilterSource;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

/**
 * The Data menu's "Clear Filter" command: every row of the active sheet's filter range is shown
 * again and the auto filter's conditions are cleared (as Show All does).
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
        // the auto filter's columns show all again; with none, the rows the advanced filter hid are shown
        filter.showAll(sheet, null);
    }
}
