package app.format;

import emo.system.AppContext;

/**
 * Class cell format used by the sheet program.
 */
public class CellFormat {
    AppContext appContext;
    Object type;

    public CellFormat() {
    }

    public CellFormat(AppContext appContext) {
        this.appContext = appContext;
    }

    public void setType(Object objectValue) {
        this.type = objectValue;
    }
}
