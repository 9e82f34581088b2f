package emo.sheet;

/**
 * The book's style table as the table code uses it: two styles merged into one.
 */
public interface ColorTable {

    int merge(int base, int over, short flags);

    /** The index of a style that has the values of base overlaid with those of over (the style table's merge). */
    default int mergeStyles(int base, int over, short flags) {
        return merge(base, over, flags);
    }
}
