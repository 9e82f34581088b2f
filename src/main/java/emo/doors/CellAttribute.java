package emo.doors;

/**
 * An attribute object held in a cell (a link, an embedded object, a drawing object): what the
 * fill and copy code asks of it is a copy, a copy for another sheet, its type and its bytes.
 */
public interface CellAttribute {

    Object clone();

    /**
     * A copy for another place: from a row of one cell table to a cell of another. An attribute
     * that does not depend on its place is copied as it is.
     */
    default CellAttribute clone(CellData from, int fromRow, CellData to, int toRow, int toColumn) {
        return (CellAttribute) clone();
    }

    /**
     * A copy for another place whose source is a cell table or another data model (a chart's
     * data): a cell table source goes to the copy above, any other gives a plain copy.
     */
    default CellAttribute clone(Object from, int fromRow, CellData to, int toRow, int toColumn) {
        if (from instanceof CellData || from == null) {
            return clone((CellData) from, fromRow, to, toRow, toColumn);
        }
        return (CellAttribute) clone();
    }

    /** The attribute's kind code. */
    int getKind();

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
