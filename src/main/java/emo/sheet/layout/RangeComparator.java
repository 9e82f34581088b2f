package emo.sheet.layout;

/**
 * The range comparator of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class RangeComparator {
    private boolean byRow;
    public RangeComparator(boolean a0) {
        this.byRow = a0;
    }
}
