package app.model.sheet;

import app.style.CellStyle;

/**
 * A workbook's table of cell styles by index; index 0 is the default style.
 */
public interface StyleTable extends core.model.sheet.NameTable {

    int addStyle(CellStyle a0);

    int register(CellStyle a0);

    int register(Object a0, int a1);

    CellStyle getStyle(int a0);

    CellStyle get(int a0);

    CellStyle findStyle(int a0);

    CellStyle getAlternateStyle(int a0);

    int indexOf(CellStyle a0);

    int getIndex(CellStyle a0);

    void initialize();

    CellStyle resolveStyle(int a0, CellStyle a1);

    int mergeStyle(int a0, int a1);

    int merge(int a0, int a1, short a2);

    int addStyle(Object a0);

    int withColor(int a0, int a1, short a2);

    Object toRecord(app.style.CellStyle a0);

    int combine(int a0, int a1, short a2);

    int combine(int a0, app.style.CellStyle a1, short a2);

    app.style.CellStyle getSharedStyle(int a0);

    int copyStyle(int a0);

    int getEntry(int a0, int a1);

    /** The entry of kind a0 for a set of text attributes: registered when new (the empty set for null). */
    default int getEntry(int a0, app.model.text.attr.TextAttributes a1) {
        return register(a1 == null ? new short[0] : a1.toArray(null), a0);
    }

    int register(short[] a0, int a1);

    int register(int a0, int a1);

    /** Copies the style at index of one table into another; returns its index there. */
    static int copyEntry(StyleTable from, StyleTable to, int kind, int index, int flags) {
        if (from == null || to == null || from == to) {
            return index;
        }
        CellStyle style = from.getStyle(index);
        return style == null ? index : to.addStyle(style);
    }
}
