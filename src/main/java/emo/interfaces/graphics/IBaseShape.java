package emo.interfaces.graphics;

/**
 * The class type of IBaseShape.
 */
public class IBaseShape {
    private String bookName;
    private int sheetID;
    private int sheetViewID;
    private boolean changed;

    public void setBookName(String text) {
        this.bookName = text;
    }

    public void setSheetID(int n) {
        this.sheetID = n;
    }

    public void setSheetViewID(int n) {
        this.sheetViewID = n;
    }

    public void setChanged(boolean flag) {
        this.changed = flag;
    }
}
