package app.sheet.edit;

import app.formula.FormulaRefUtil;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import emo.doors.CellRange;

/**
 * UndoEntry of the sheet (app.sheet.edit).
 */
public class UndoEntry {
    private CellRange tmpRng;
    private int nid;
    private int oid;
    private SheetModel sheetModel;
    private FillPlanner planner;

    public UndoEntry(FillPlanner planner, SheetModel sheetModel, int oid, int nid, CellRange tmpRng) {
        this.planner = planner;
        this.sheetModel = sheetModel;
        this.oid = oid;
        this.nid = nid;
        this.tmpRng = tmpRng;
    }

    /**
     * Binds the shared formulas of the part split off (at its cells' place before the insert or
     * delete) back to the region it was cut from (undo), or to the new region again (redo).
     */
    void rebind(boolean undo) {
        int from = undo ? nid : oid;
        byte[] to = FormulaRefUtil.getCachedBytes(undo ? oid : nid);
        for (int r = tmpRng.getStartRow(); r <= tmpRng.getEndRow(); r++) {
            for (int c = tmpRng.getStartColumn(); c <= tmpRng.getEndColumn(); c++) {
                Object cell = sheetModel.getCellValue(r, c);
                if (cell instanceof Formula && ((Formula) cell).getType() == 1
                        && FormulaRefUtil.readDataLength(((Formula) cell).getData()) == from) {
                    ((Formula) cell).setData(to);
                }
            }
        }
    }
}
