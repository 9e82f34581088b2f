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

    CellStyle get(int index);

    CellStyle findStyle(int index);

    CellStyle getAlternateStyle(int index);

    int indexOf(CellStyle style);

    int getIndex(CellStyle style);

    void initialize();

    CellStyle resolveStyle(int index, CellStyle style);

    int mergeStyle(int base, int over);

    int merge(int base, int over, short flags);

    int addStyle(Object style);

    int withColor(int styleIndex, int colorIndex, short alpha);

    Object toRecord(app.style.CellStyle cellStyle);

    int combine(int base, int over, short flags);

    int combine(int base, app.style.CellStyle cellStyle, short flags);

    app.style.CellStyle getSharedStyle(int index);

    int copyStyle(int index);

    int getEntry(int kind, int attributes);

    /** The entry of the given kind for a set of text attributes: registered when new (the empty set for null). */
    default int getEntry(int kind, app.model.text.attr.TextAttributes textAttributes) {
        return register(textAttributes == null ? new short[0] : textAttributes.toArray(null), kind);
    }

    int register(short[] attributes, int kind);

    int register(int attributes, int kind);

    /** Copies the style at index of one table into another; returns its index there. */
    static int copyEntry(StyleTable from, StyleTable to, int kind, int index, int flags) {
        if (from == null || to == null || from == to) {
            return index;
        }
        CellStyle style = from.getStyle(index);
        return style == null ? index : to.addStyle(style);
    }
}
