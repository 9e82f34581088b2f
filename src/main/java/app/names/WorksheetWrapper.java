package app.names;

import app.model.sheet.SheetModel;
import emo.interfaces.ss.ma.MWorksheet;

/**
 * Class worksheet wrapper used by the sheet program.
 */
public class WorksheetWrapper extends MWorksheet {
    public SheetModel model;

    public WorksheetWrapper() {
    }

    public WorksheetWrapper(SheetModel sheet) {
        this.model = sheet;
    }
}
