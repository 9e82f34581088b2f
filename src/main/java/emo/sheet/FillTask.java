package emo.sheet;

import app.model.sheet.SheetModel;

/**
 * The fill task of the spreadsheet: it keeps the values it is given and hands them back.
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
