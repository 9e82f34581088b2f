package emo.sheet;

import app.model.sheet.StyleTable;

/**
 * The style table as the pivot layout code uses it: the index of a style merged over another
 * (the table is a StyleTableImpl).
 */
public interface SheetStyler extends StyleTable {

    /** The index of the style at base with the style at over laid over it (mask: the parts taken). */
    int mergeStyle(int base, int over, short mask);

    /** The index of the style over laid over the style base (a cell's style; null for none). */
    default int mergeStyle(app.style.CellStyle base, int over, short mask) {
        return mergeStyle(base == null ? 0 : addStyle(base), over, mask);
    }
}
