package emo.doors;

/**
 * The book handle of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class BookHandle {
    private Object workbook;

    public Object getWorkbook() {
        return workbook;
    }
}
