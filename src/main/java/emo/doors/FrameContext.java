package emo.doors;

import app.autoform.AutoFormDialog;
import app.model.sheet.Workbook;
import app.persist.CellStore;

/**
 * The class type of FrameContext.
 */
public class FrameContext {
    public Object[][] spanRecords;
    public Object trackedState;
    public Object[][] doorTable;
    private Workbook workbook;
    private CellStore store;
    private int[] sheetIds;

    public Workbook getWorkbook() {
        return workbook;
    }

    public CellStore getStore() {
        return store;
    }

    public Object getSheetData(int n) {
        return null;
    }

    public int[] getSheetIds() {
        return sheetIds;
    }

    public static Object of(AutoFormDialog autoFormDialog) {
        return null;
    }
}
