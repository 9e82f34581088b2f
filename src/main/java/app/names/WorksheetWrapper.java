package app.names;

import app.model.sheet.SheetModel;

/**
 * Class worksheet wrapper used by the sheet program.
 */
public class WorksheetWrapper {
    public Object model;

    public WorksheetWrapper() {
    }

    public WorksheetWrapper(SheetModel sheetModel) {
    }
}
