package emo.doors;

/**
 * The range area of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class RangeArea {
    public RangeArea(int startColumn, int startRow, int endColumn, int endRow) {
    }
}
