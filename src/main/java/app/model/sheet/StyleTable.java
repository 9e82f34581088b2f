package app.model.sheet;

import app.style.CellStyle;

/**
 * A workbook's table of cell styles by index; index 0 is the default style.
 */
public interface StyleTable extends core.model.sheet.NameTable {

    int addStyle(CellStyle style);

    int register(CellStyle style);

    int register(Object attributes, int kind);

    CellStyle getStyle(int index);

    CellStyle get(int a0);

    CellStyle findStyle(int index);

    CellStyle getAlternateStyle(int index);

    int indexOf(CellStyle style);

    int getIndex(CellStyle style);

    void initialize();

    CellStyle resolveStyle(int index, CellStyle style);

    int mergeStyle(int base, int a1);

    int merge(int base, int a1, short flags);

    int addStyle(Object a0);

    int withColor(int a0, int a1, short a2);

    Object toRecord(app.style.CellStyle cellStyle);

    int combine(int a0, int a1, short a2);

    int combine(int a0, app.style.CellStyle cellStyle, short a2);

    app.style.CellStyle getSharedStyle(int a0);

    int copyStyle(int a0);

    int getEntry(int a0, int a1);

    /** The entry of kind a0 for a set of text attributes: registered when new (the empty set for null). */
    default int getEntry(int a0, app.model.text.attr.TextAttributes textAttributes) {
        return register(textAttributes == null ? new short[0] : textAttributes.toArray(null), a0);
    }

    int register(short[] attributes, int kind);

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
