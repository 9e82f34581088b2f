package app.sheet.dialog.filter;

import java.awt.Frame;

import app.filter.ui.AdvancedFilter;
import app.model.sheet.Workbook;

/**
 * The Data menu's "Filter" command: the advanced filter with a criteria range, in place or
 * copied elsewhere (AdvancedFilter's dialog).
 */
public class FilterCommand {

    public void run(Frame owner, Workbook workbook) {
        new AdvancedFilter().showFilterDialog(owner, workbook);
    }
}
