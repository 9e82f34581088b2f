package app.engine.sync;

import app.model.sheet.SheetModel;

/**
 * Class sheet sync used by the sheet program.
 */
public class SheetSync {
    public static void sync(SheetModel sh, Object objectValue) {
    }
}
