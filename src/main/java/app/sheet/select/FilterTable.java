package app.sheet.select;

import app.sheet.edit.criteria.FilterRange;

/**
 * FilterTable of the sheet (app.sheet.select).
 */
public class FilterTable {
    private FilterRange[] ranges;

    public void selectLine(int p0, boolean p1) {
        // GEN
        
    }

    public void setStart(int p0, int p1) {
        // GEN
        
    }

    public void setEnd(int p0, int p1) {
        // GEN
        
    }

    public FilterRange[] getRanges() {
        return ranges;
    }

    public void selectRange(int p0, int p1, int p2, int p3) {
        // GEN
        
    }

    public void clearSelection() {
        // GEN
        
    }

    public static Object forDialogType(Object p0) {
        // GEN
        return null;
    }
}
