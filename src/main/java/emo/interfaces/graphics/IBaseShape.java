package emo.interfaces.graphics;

/**
 * The i base shape class as the scripting and drawing layers see it; it keeps the values it is
 * given.
 */
public class IBaseShape implements Cloneable {
    private String bookName;
    private int sheetID;
    private int sheetViewID;
    private boolean changed;

    /** A copy of the shape, for a copy of its object. */
    IBaseShape copy() {
        try {
            return (IBaseShape) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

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
