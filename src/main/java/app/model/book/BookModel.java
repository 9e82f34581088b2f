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

    public boolean isRowHidden(int a0) {
        app.model.sheet.SheetModel sheet = activeSheet();
        return sheet != null ? sheet.isRowHidden(a0) : vflag(values, vkey("RowHidden", a0));
    }

    public boolean isColumnHidden(int a0) {
        app.model.sheet.SheetModel sheet = activeSheet();
        return sheet != null ? sheet.isColumnHidden(a0) : vflag(values, vkey("ColumnHidden", a0));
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

    /** The active row of sheet {@code a0}. */
    public int getActiveRow(int a0) {
        app.model.sheet.SheetModel sheet = workbook == null ? null : workbook.getSheet(a0);
        return sheet != null ? sheet.getActiveRow() : (int) vnum(values, vkey("ActiveRow", a0));
    }

    public int getActiveColumn(int a0) {
        app.model.sheet.SheetModel sheet = workbook == null ? null : workbook.getSheet(a0);
        return sheet != null ? sheet.getActiveColumn() : (int) vnum(values, vkey("ActiveColumn", a0));
    }
}
