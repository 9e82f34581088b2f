package emo.sheet;

import app.model.sheet.StyleTable;

/**
 * The style table as the cell array code uses it: the index of a style with another laid over
 * it (the table is a StyleTableImpl).
 */
public interface StyleResolver extends StyleTable {

    /** The index of the style at base with the style at over laid over it. */
    int resolveStyle(int base, int over);
}
