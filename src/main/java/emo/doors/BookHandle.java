package emo.doors;

/**
 * The book handle of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class BookHandle {
    private Object workbook;

    public BookHandle() {
    }

    /** A handle of the given workbook. */
    public BookHandle(Object workbook) {
        this.workbook = workbook;
    }

    public Object getWorkbook() {
        return workbook;
    }
}
