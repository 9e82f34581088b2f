package app.sheet.edit.obj;

import emo.system.AppContext;

/**
 * The target of a link made from a reference: the book (by name or path), the sheet and the range.
 */
public class LinkTarget {
    private AppContext context;
    private String bookName;
    private int sheetIndex = -1;
    private int startRow;
    private int endRow;
    private int startColumn;
    private int endColumn;

    /** The book the link points to, by its name or path, in the application context. */
    public void setTarget(AppContext context, String bookName) {
        this.context = context;
        this.bookName = bookName;
    }

    public AppContext getContext() {
        return context;
    }

    public String getBookName() {
        return bookName;
    }

    public void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public int getStartRow() {
        return startRow;
    }

    public void setEndRow(int endRow) {
        this.endRow = endRow;
    }

    public int getEndRow() {
        return endRow;
    }

    public void setStartColumn(int startColumn) {
        this.startColumn = startColumn;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public void setEndColumn(int endColumn) {
        this.endColumn = endColumn;
    }

    public int getEndColumn() {
        return endColumn;
    }
}
