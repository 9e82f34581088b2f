package app.ref;

/**
 * One reference of a formula region: its book, first and last sheet, rows, columns and which
 * ends are absolute.
 */
public class RangeRefEntry extends core.model.Area {
    String bookName;
    public int firstSheet;
    public int lastSheet;
    public int row1;
    public int row2;
    public int col1;
    public int col2;
    public boolean rowAbs;
    public boolean row2Abs;
    public boolean colAbs;
    public boolean col2Abs;

    public RangeRefEntry() {
        super(null, null, null, 0, 0, 0, 0);
    }

    public RangeRefEntry(String bookName, int sheetIndex, int n, int row1, int row2, int col1, int col2, boolean rowAbs, boolean row2Abs, boolean colAbs, boolean col2Abs) {
        this(bookName, sheetIndex, n, row1, row2, col1, col2);
        this.rowAbs = rowAbs;
        this.row2Abs = row2Abs;
        this.colAbs = colAbs;
        this.col2Abs = col2Abs;
    }

    /** A reference with relative ends. */
    public RangeRefEntry(String bookName, int firstSheet, int lastSheet, int row1, int row2, int col1, int col2) {
        // the sheets are kept by index (firstSheet, lastSheet), not by name
        super(bookName, null, null, row1, col1, row2, col2);
        this.bookName = bookName;
        this.firstSheet = firstSheet;
        this.lastSheet = lastSheet;
        this.row1 = row1;
        this.row2 = row2;
        this.col1 = col1;
        this.col2 = col2;
        // the same reference read as a RangeRef (ReferenceUtil's findReferences)
        app.model.ref.RangeRef ref = this;
        ref.bookName = bookName;
        ref.startSheet = firstSheet;
        ref.endSheet = lastSheet;
        ref.startRow = row1;
        ref.endRow = row2;
        ref.startCol = col1;
        ref.endCol = col2;
    }

    public String getBookName() {
        return bookName;
    }
}
