package emo.sheet;

import app.model.sheet.SheetModel;

/**
 * The class type of FillTask.
 */
public class FillTask {
    private int type;
    private SheetModel[] sheets;

    public int getType() {
        return type;
    }

    public SheetModel[] getSheets() {
        return sheets;
    }

    public void setSheets(SheetModel[] sheetModels) {
        this.sheets = sheetModels;
    }

    public void setType(int n) {
        this.type = n;
    }
}
