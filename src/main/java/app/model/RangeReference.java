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
    public RangeReference(String a0, int a1, int a2, int a3, int a4, int a5, int a6) {
        bookName = a0;
        sheetIndex = a1;
        lastSheetIndex = a2;
        startRow = a3;
        endRow = a4;
        startColumn = a5;
        endColumn = a6;
        values.put("arg0", a0);
        values.put("arg1", a1);
        values.put("arg2", a2);
        values.put("arg3", a3);
        values.put("arg4", a4);
        values.put("arg5", a5);
        values.put("arg6", a6);
    }

    public int startColumn;

    public int endColumn;

    public int startRow;

    public int endRow;
}
