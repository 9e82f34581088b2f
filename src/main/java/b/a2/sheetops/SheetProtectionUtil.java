package b.a2.sheetops;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import core.office.sheet.refresh.SheetRefresher;

/**
 * Updates the program after the protection of a sheet changed.
 */
public class SheetProtectionUtil {

    private SheetProtectionUtil() {
    }

    /** Repaints the window showing the sheet, so locked cells and menus show the new state. */
    public static void refresh(SheetModel sheet) {
        Workbook book = sheet == null ? null : sheet.getWorkbook();
        if (book != null) {
            SheetRefresher.refresh(book.getAppContext());
        }
    }
}
