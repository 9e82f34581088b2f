/*
 * Declares what a pivot table exposes to the spreadsheet model: its areas on the sheet, header
 * layouts, the elements and cells at a position, a move and a copy. Every method has a default
 * that returns null, false or 0, so an implementation overrides only what it supports, and callers
 * must handle those empty results.
 */
package app.model.table;

/**
 * The PivotItem of the spreadsheet model.
 */
public interface PivotItem {

    default emo.doors.CellRange getAnchor() {
        return null;
    }

    default emo.doors.CellRange getColumnArea() {
        return null;
    }

    default emo.doors.CellRange getRowArea() {
        return null;
    }

    default emo.doors.CellRange getDataArea() {
        return null;
    }

    /**
     * The default returns null, so the caller gets no change to record for undo, whatever undoable
     * says.
     */
    default emo.doors.undo.Change offset(int dx, int dy, boolean undoable) {
        return null;
    }

    default emo.doors.CellRange getPageArea() {
        return null;
    }

    default int[][] getPageFieldMap() {
        return null;
    }

    default app.model.sheet.SheetModel getSheet() {
        return null;
    }

    default app.sheet.pivot.layout.HeaderLayout getColumnLayout() {
        return null;
    }

    default app.sheet.pivot.layout.HeaderLayout getRowLayout() {
        return null;
    }

    /**
     * Takes the column before the row, the reverse of getRowCellAt and getColumnCellAt.
     */
    default Object getRowElementAt(int col, int row, boolean header) {
        return null;
    }

    /**
     * Unless overridden, a pivot item reports that it is not locked.
     */
    default boolean isLocked() {
        return false;
    }

    default Object getColumnElementAt(int col, int row, boolean header) {
        return null;
    }

    default app.core.model.PivotItem copyTo(app.model.sheet.SheetModel target) {
        return null;
    }

    default app.model.table.HeaderCell getColumnCellAt(int row, int col, int index) {
        return null;
    }

    default app.model.table.HeaderCell getRowCellAt(int row, int col, int index) {
        return null;
    }

    default int getIndexIn(app.model.sheet.SheetModel sheetModel) {
        return 0;
    }

    default int getPivotData(String name) {
        return 0;
    }

    default int getPivotDataByFields(java.util.Vector fields) {
        return 0;
    }

    default emo.doors.CellRange getArea() {
        return null;
    }
}
