/*
 * Keeps a sheet view's state in one map rather than in fields. Each entry's key is built by vkey
 * from a member name and, where given, a row and column or an id. Getters read entries back and
 * setters write them. Typed getters cast only after an instanceof check, so a missing or wrongly
 * typed entry gives an empty array or null instead of a cast error.
 */
package app.model.sheet;

import static emo.system.Values.*;

/**
 * The SheetView of the spreadsheet model.
 */
public class SheetView {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public int getCell(int row, int col) {
        return (int) vnum(values, vkey("Cell", row, col));
    }

    public int getStyleId() {
        return (int) vnum(values, vkey("StyleId"));
    }

    public app.model.sheet.RangeDirtyRegion[] getDirtyRegions() {
        Object v = vget(values, vkey("DirtyRegions"));
        // A new empty array is made on each call that finds no stored array.
        return v instanceof app.model.sheet.RangeDirtyRegion[] ? (app.model.sheet.RangeDirtyRegion[]) v : new app.model.sheet.RangeDirtyRegion[0];
    }

    public int addRegion(app.doors.obj.FillCellBinding fillCellBinding) {
        java.util.Vector<Object> list = vvec(values, "addRegion");
        list.add(fillCellBinding);
        // The result is the position of the binding just appended: the first call returns 0, the
        // next 1, and so on.
        return list.size() - 1;
    }

    public void setCell(int row, int col, app.model.sheet.Formula formula, int flags) {
        // This writes to the same vkey("Cell", row, col) key that getCell reads and replaces
        // whatever that cell held before.
        values.put(vkey("Cell", row, col), formula);
    }

    public int getCurrentRow() {
        return (int) vnum(values, vkey("CurrentRow"));
    }

    public int getCurrentColumn() {
        return (int) vnum(values, vkey("CurrentColumn"));
    }

    public app.model.sheet.SheetModel getWorkbook() {
        Object v = vget(values, vkey("Workbook"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    public void setRegion(int id, app.model.sheet.RangeDirtyRegion rangeDirtyRegion) {
        values.put(vkey("Region", id), rangeDirtyRegion);
    }
}
