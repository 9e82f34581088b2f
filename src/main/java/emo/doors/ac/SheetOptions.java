package emo.doors.ac;

import app.model.sheet.SheetModel;

/**
 * The sheet options of the spreadsheet: it keeps the values it is given and hands them back.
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
