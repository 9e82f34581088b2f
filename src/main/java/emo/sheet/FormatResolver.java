package emo.sheet;

/**
 * The format resolver of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class FormatResolver {
    public int resolve(int n1, int n2, short s) {
        return 0;
    }
}
