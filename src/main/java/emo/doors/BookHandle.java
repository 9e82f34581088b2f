package emo.doors;

/**
 * The class type of BookHandle.
 */
public class BookHandle {
    private Object workbook;

    public Object getWorkbook() {
        return workbook;
    }
}
