package emo.sheet;

/**
 * The class type of StyleOps.
 */
public class StyleOps {
    public int getStyleIndex(int n) {
        return 0;
    }

    public int mergeStyle(int n1, int n2) {
        return 0;
    }
}
