package app.sheet.tables.pivot.model;

import app.model.sheet.Workbook;
import java.util.Vector;

/**
 * PivotDataItem of the sheet (app.sheet.tables.pivot.model).
 */
public class PivotDataItem {
    private Workbook book;
    public int id;
    private int index;
    private Object sourceObject;

    public PivotDataItem(int index, Workbook book) {
        this.index = index;
        this.book = book;
    }

    public int getIndex() {
        return index;
    }

    public int save(Workbook p0) {
        return 0;
    }

    public Object getSourceObject() {
        return sourceObject;
    }

    public static Vector findViews(Object p0, Object p1) {
        return null;
    }
}
