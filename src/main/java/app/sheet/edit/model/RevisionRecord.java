package app.sheet.edit.model;

import app.model.sheet.Workbook;

/**
 * RevisionRecord of the sheet (app.sheet.edit.model).
 */
public class RevisionRecord {
    private Workbook context;
    private int row;
    private int col;
    private Object src;
    private Object oldValue;
    private Object p1;
    private String p0;

    public RevisionRecord(String p0, Object p1, Object oldValue, Object src, int col, int row, Workbook context) {
        this.p0 = p0;
        this.p1 = p1;
        this.oldValue = oldValue;
        this.src = src;
        this.col = col;
        this.row = row;
        this.context = context;
    }
}
