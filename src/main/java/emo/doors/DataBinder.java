package emo.doors;

import app.model.sheet.Workbook;
import app.persist.CellStore;

/**
 * The class type of DataBinder.
 */
public class DataBinder {
    private AttrLibrary attrLibrary;
    private Workbook workbook;

    public AttrLibrary getAttrLibrary() {
        return attrLibrary;
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    public CellStore getCellStore(int n) {
        return null;
    }
}
