package app.model.book;

import static emo.system.Values.*;

/**
 * The BookModel of the spreadsheet model.
 */
public class BookModel {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    /** The workbook this model shows to a view, or null. */
    private app.model.sheet.Workbook workbook;

    public BookModel() {
    }

    public BookModel(app.model.sheet.Workbook workbook) {
        this.workbook = workbook;
    }

    public app.model.sheet.Workbook getWorkbook() {
        return workbook;
    }

    /** The store of the workbook's cells. */
    public app.persist.CellStore getCellStore() {
        return workbook == null ? null : workbook.getCellStore();
    }

    /** The main control the workbook belongs to. */
    public emo.system.AppContext getContext() {
        return workbook == null ? null : workbook.getAppContext();
    }

    private app.model.sheet.SheetModel activeSheet() {
        return workbook == null ? null : workbook.getActiveSheet();
    }

    public boolean isRowHidden(int row) {
        app.model.sheet.SheetModel sheet = activeSheet();
        return sheet != null ? sheet.isRowHidden(row) : vflag(values, vkey("RowHidden", row));
    }

    public boolean isColumnHidden(int col) {
        app.model.sheet.SheetModel sheet = activeSheet();
        return sheet != null ? sheet.isColumnHidden(col) : vflag(values, vkey("ColumnHidden", col));
    }

    /** Whether the book is open read-only. */
    public boolean isReadOnly() {
        return Boolean.TRUE.equals(values.get("ReadOnly"));
    }

    public void setReadOnly(boolean readOnly) {
        values.put("ReadOnly", readOnly);
    }

    /** The notifier of changes to the book's sheets: the book itself. */
    public BookModel getNotifier() {
        return this;
    }

    /** Records a change of the given kind to sheet {@code sheetIndex}; getLastChange reads it. */
    public void fireChange(BookModel book, int sheetIndex, long flags) {
        values.put("LastChange", new long[] {sheetIndex, flags});
    }

    /** The last change fired: {sheet index, kind}, or null. */
    public long[] getLastChange() {
        return (long[]) values.get("LastChange");
    }

    /** The active row of sheet {@code pane}. */
    public int getActiveRow(int pane) {
        app.model.sheet.SheetModel sheet = workbook == null ? null : workbook.getSheet(pane);
        return sheet != null ? sheet.getActiveRow() : (int) vnum(values, vkey("ActiveRow", pane));
    }

    public int getActiveColumn(int pane) {
        app.model.sheet.SheetModel sheet = workbook == null ? null : workbook.getSheet(pane);
        return sheet != null ? sheet.getActiveColumn() : (int) vnum(values, vkey("ActiveColumn", pane));
    }
}
