package app.format;

import emo.system.AppContext;

/**
 * Class cell format used by the sheet program.
 */
public class CellFormat {
    AppContext app;
    Object type;

    public CellFormat() {
    }

    public CellFormat(AppContext app) {
        this.app = app;
    }

    public void setType(Object objectValue) {
        this.type = objectValue;
    }
}
