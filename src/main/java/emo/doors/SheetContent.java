package emo.doors;

/**
 * The class type of SheetContent.
 */
public class SheetContent {
    private int sheetIndex;

    public int getSheetIndex() {
        return sheetIndex;
    }
}
