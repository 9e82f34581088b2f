package emo.doors.ac;

import app.model.sheet.SheetModel;

/**
 * The class type of SheetOptions.
 */
public class SheetOptions {
    private boolean autoExpand;

    public boolean isAutoExpand() {
        return autoExpand;
    }

    public static SheetOptions forSheet(SheetModel sheetModel) {
        return null;
    }
}
