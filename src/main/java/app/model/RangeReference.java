package app.model;

/**
 * The RangeReference of the spreadsheet model.
 */
public class RangeReference {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public int sheetIndex;

    public int lastSheetIndex;

    public String bookName;

    public RangeReference() {
    }

    /** A range of a book's sheets: book name, first and last sheet, first and last row, first and last column. */
    public RangeReference(String book, int firstSheet, int lastSheet, int firstRow, int lastRow, int firstColumn, int lastColumn) {
        bookName = book;
        sheetIndex = firstSheet;
        lastSheetIndex = lastSheet;
        startRow = firstRow;
        endRow = lastRow;
        startColumn = firstColumn;
        endColumn = lastColumn;
        values.put("arg0", book);
        values.put("arg1", firstSheet);
        values.put("arg2", lastSheet);
        values.put("arg3", firstRow);
        values.put("arg4", lastRow);
        values.put("arg5", firstColumn);
        values.put("arg6", lastColumn);
    }

    public int startColumn;

    public int endColumn;

    public int startRow;

    public int endRow;
}
