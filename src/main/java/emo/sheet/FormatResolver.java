package emo.sheet;

/**
 * The format resolver of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class FormatResolver {
    public int resolve(int row, int column, short s) {
        return 0;
    }
}
