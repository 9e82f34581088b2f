package app.transfer.data.formula;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import emo.system.AppContext;

/**
 * Writes a formula built during a paste into the active cell.
 */
public class CellFormulaSetter {

    private CellFormulaSetter() {
    }

    /** Puts a formula or value, given as text, into the active cell of the active sheet. */
    public static void setValue(AppContext context, String text, Object value) {
        if (context == null || context.getViewContext() == null) {
            return;
        }
        Object view = context.getActiveView();
        if (view instanceof SheetView) {
            SheetModel sheet = ((SheetView) view).getSheet();
            if (sheet != null) {
                sheet.setCellValue(sheet.getActiveRow(), sheet.getActiveColumn(), value != null ? value : text);
            }
        }
    }
}
