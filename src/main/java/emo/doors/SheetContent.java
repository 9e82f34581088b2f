package emo.doors;

/**
 * The class type of SheetContent.
 */
public class SheetContent {
    private int sheetIndex;

    public int getSheetIndex() {
        return sheetIndex;
    }

    public void applyChange(int n1, int n2, int[] ints) {
    }

    public Object getObject(int n1, int n2) {
        return null;
    }
}
