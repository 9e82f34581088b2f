package core.model;

/**
 * A cell area over one or more sheets of a book, as external references name it: the book, the
 * first and last sheet and the corners (an area a formula refers to, as ReferenceUtil reads it: a
 * RangeRef).
 */
public class Area extends app.model.ref.RangeRef {

    public String bookName;
    public String startSheetName;
    public String endSheetName;
    public int startRow;
    public int startCol;
    public int endRow;
    public int endCol;

    public Area(String bookName, String startSheetName, String endSheetName, int startRow,
            int startCol, int endRow, int endCol) {
        this.bookName = bookName;
        this.startSheetName = startSheetName;
        this.endSheetName = endSheetName;
        this.startRow = startRow;
        this.startCol = startCol;
        this.endRow = endRow;
        this.endCol = endCol;
    }
}
