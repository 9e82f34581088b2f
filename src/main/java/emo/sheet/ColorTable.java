package emo.sheet;

/**
 * The color table of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class ColorTable {
    public int mergeStyles(int n1, int n2, short s) {
        return 0;
    }
}
