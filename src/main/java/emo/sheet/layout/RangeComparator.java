package emo.sheet.layout;

/**
 * The class type of RangeComparator.
 */
public class RangeComparator {
    private boolean byRow;
    public RangeComparator(boolean a0) {
        this.byRow = a0;
    }
}
