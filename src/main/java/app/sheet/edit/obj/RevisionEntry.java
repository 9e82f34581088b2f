package app.sheet.edit.obj;

import app.clip.paste.CellAttributes;
import app.model.sheet.Workbook;

/**
 * RevisionEntry of the sheet (app.sheet.edit.obj).
 */
public class RevisionEntry extends CellAttributes {
    private Workbook book;
    private int j;
    private int i;
    private Object obj;
    private Object p2;
    private Object p1;
    private String p0;

    public RevisionEntry(String p0, Object p1, Object p2, Object obj, int i, int j, Workbook book) {
        this.p0 = p0;
        this.p1 = p1;
        this.p2 = p2;
        this.obj = obj;
        this.i = i;
        this.j = j;
        this.book = book;
    }
}
