package app.sheet.edit.view;

import app.model.sheet.Workbook;

/**
 * SheetEditAction of the sheet (app.sheet.edit.view).
 */
public class SheetEditAction {
    private Workbook host;
    private int viewId;

    public SheetEditAction(Workbook host) {
        this.host = host;
    }

    public void load(int p0) {
    }

    public void apply() {
    }

    public void setViewId(int p0) {
        this.viewId = p0;
    }
}
