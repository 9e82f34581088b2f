package emo.sheet;

/**
 * The class type of ColorTable.
 */
public class ColorTable {
    public int mergeStyles(int n1, int n2, short s) {
        return 0;
    }
}
