package app.sheet.edit.obj;

import app.model.sheet.Workbook;

/**
 * One tracked change of a cell, its sheet given by name (a fill's record, RangeFill): the same
 * revision record RevisionTracker makes by name (b.a2.j.m.q), with the action, the sheet, the
 * value before and after, the cell, and who changed it when.
 */
public class RevisionEntry extends b.a2.j.m.q {
    private final String sheetName;

    public RevisionEntry(String action, String sheetName, Object oldValue, Object newValue, int row, int column,
            Workbook book) {
        super(action, book == null || sheetName == null ? -1 : book.getSheetIndex(sheetName), oldValue, newValue, row, column, book);
        this.sheetName = sheetName;
    }

    public String getSheetName() {
        return sheetName;
    }
}
