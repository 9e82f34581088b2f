package emo.doors;

/**
 * An attribute object held in a cell (a link, an embedded object, a drawing object): what the
 * fill and copy code asks of it is a copy, a copy for another sheet, its type and its bytes.
 */
public interface CellAttribute {

    Object clone();

    /** The attribute's type code; 0 when the attribute does not say. */
    default int getType() {
        return 0;
    }

    /** The attribute's bytes as stored in a cell table, from {@code offset}; none by default. */
    default byte[] getBytes(CellData data, int offset) {
        return new byte[0];
    }

    default byte[] getBytes(DataTable table, int offset) {
        return new byte[0];
    }
}
