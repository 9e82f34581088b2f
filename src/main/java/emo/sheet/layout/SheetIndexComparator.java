package emo.sheet.layout;

/**
 * The sheet index comparator of the spreadsheet: it keeps the values it is given and hands them
 * back.
 */
public class SheetIndexComparator {
    private boolean trueValue;
    public SheetIndexComparator(boolean a0) {
        this.trueValue = a0;
    }
}
