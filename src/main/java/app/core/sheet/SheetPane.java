package app.core.sheet;

import emo.doors.DataBinder;

/**
 * Sheet pane.
 */
public class SheetPane {

    private Sheet sheet;
    private DataBinder binder;

    public Sheet getSheet() {
        return sheet;
    }

    public void setOrigin(int i, int i2) {
    }

    public void setBinder(DataBinder dataBinder) {
        this.binder = dataBinder;
    }
}
