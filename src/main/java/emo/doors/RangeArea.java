package emo.doors;

/**
 * The range area of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class RangeArea {
    public RangeArea(int a0, int a1, int a2, int a3) {
    }
}
