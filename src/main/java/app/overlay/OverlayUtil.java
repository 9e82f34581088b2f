package app.overlay;

import app.model.sheet.SheetModel;
import app.util.DocUtil;

/**
 * Class overlay util used by the sheet program.
 */
public class OverlayUtil {
    public static DocUtil forSheet(SheetModel cells) {
        return new DocUtil(cells);
    }
}
