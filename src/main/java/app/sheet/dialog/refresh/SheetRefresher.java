package app.sheet.dialog.refresh;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

/**
 * Refreshes a sheet view (the Data menu's "Refresh View"): the workbook is recalculated, the
 * whole sheet selected when asked, and the view repainted.
 */
public class SheetRefresher {

    public static void refresh(SheetView view, Workbook workbook, SheetModel sheet, boolean selectAll, boolean repaint) {
        workbook.recalculate();
        if (view == null) {
            return;
        }
        if (selectAll) {
            view.selectAll();
        }
        if (repaint) {
            view.refresh();
            view.repaint();
        }
    }
}
