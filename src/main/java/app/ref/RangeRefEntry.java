package app.ref;

/**
 * Class range ref entry used by the sheet program.
 */
public class RangeRefEntry {
    String bookName;

    public RangeRefEntry() {
    }

    public RangeRefEntry(String bookName, int sheetIndex, int n, int row1, int row2, int col1, int col2, boolean rowAbs, boolean row2Abs, boolean colAbs, boolean col2Abs) {
        this.bookName = bookName;
    }
}
