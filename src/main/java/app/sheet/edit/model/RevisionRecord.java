package app.sheet.edit.model;

import app.model.sheet.Workbook;

/**
 * The revision record of one tracked cell edit (the same record RevisionTracker makes by name,
 * b.a2.j.m.q): the action name, the sheet, the old and new value and the cell.
 */
public class RevisionRecord extends b.a2.j.m.q {

    public RevisionRecord(String action, int sheetIndex, Object oldValue, Object newValue, int row, int column,
            Workbook book) {
        super(action, sheetIndex, oldValue, newValue, row, column, book);
    }
}
