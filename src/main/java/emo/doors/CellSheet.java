package emo.doors;

/**
 * The class type of CellSheet.
 */
public class CellSheet {
    private Object parentBook;

    public Object getParentBook() {
        return parentBook;
    }
}
