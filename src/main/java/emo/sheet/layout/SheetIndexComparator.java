package emo.sheet.layout;

/**
 * The class type of SheetIndexComparator.
 */
public class SheetIndexComparator {
    private boolean trueValue;
    public SheetIndexComparator(boolean a0) {
        this.trueValue = a0;
    }
}
