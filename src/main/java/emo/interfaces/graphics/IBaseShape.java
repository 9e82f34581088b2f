package emo.interfaces.graphics;

/**
 * The i base shape class as the scripting and drawing layers see it; it keeps the values it is
 * given.
 */
public class IBaseShape {
    private String bookName;
    private int sheetID;
    private int sheetViewID;
    private boolean changed;

    public void setBookName(String text) {
        this.bookName = text;
    }

    public String getBookName() {
        return bookName;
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
