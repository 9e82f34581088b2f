package app.overlay;

import app.model.sheet.SheetModel;
import app.names.SheetOps;

/**
 * Class overlay util used by the sheet program.
 */
public class OverlayUtil {
    public static SheetOps forSheet(SheetModel sheetModel) {
        return null;
    }
}
