package emo.sheet;

/**
 * The style ops of the spreadsheet: the style index a cell's style stands for, and blending two
 * styles (StyleTableImpl answers both from its table).
 */
public class StyleOps {

    /** The index in this table of a cell's style index: the same number (cells keep indexes into this table). */
    public int getStyleIndex(int n) {
        return n;
    }

    public int mergeStyle(int styleIndex, int otherIndex) {
        return 0;
    }
}
