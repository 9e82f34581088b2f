package app.sheet.input.border;

import app.model.sheet.SheetModel;
import emo.system.AppContext;

/**
 * BorderHelper of the sheet (app.sheet.input.border).
 */
public class BorderHelper {

    public static void refresh(AppContext p0, SheetModel p1) {
    }
}
