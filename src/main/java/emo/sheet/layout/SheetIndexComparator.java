package emo.sheet.layout;

/**
 * The class type of SheetIndexComparator.
 */
public class SheetIndexComparator {
    public SheetIndexComparator(boolean a0) {
    }
}
