package app.sheet.edit.obj;

/**
 * LinkTarget of the sheet (app.sheet.edit.obj).
 */
public class LinkTarget {
    private int sheetIndex;
    private int startRow;
    private int endRow;
    private int startColumn;
    private int endColumn;

    public void setSheetIndex(int p0) {
        this.sheetIndex = p0;
    }

    public void setStartRow(int p0) {
        this.startRow = p0;
    }

    public void setEndRow(int p0) {
        this.endRow = p0;
    }

    public void setStartColumn(int p0) {
        this.startColumn = p0;
    }

    public void setEndColumn(int p0) {
        this.endColumn = p0;
    }
}
