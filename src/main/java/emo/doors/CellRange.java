/*
 * Models a rectangular block of cells as four int bounds, both ends included, with tests for
 * containment and overlap, ways to grow or intersect a range, and a 16-byte big-endian encoding of
 * the bounds. Many getters and setters are aliases that read or write the same four fields, so a
 * change made through one is seen through all of them. A second store, the values map, holds
 * members that have no field of their own. The Object setters write both a bound and that map,
 * while the lookup getters read only the map through the emo.system.Values helpers. equals,
 * hashCode and toString look only at the four bounds.
 */
package emo.doors;

import static emo.system.Values.*;

/**
 * A rectangular range of cells: start and end row and column, both included.
 */
public class CellRange extends CellArea implements Cloneable {

    /** Values of the members that have no field of their own, by member name and key. */
    protected java.util.Map<String, Object> values = new java.util.HashMap<>();

    /**
     * set and the setters store whatever they are given and never reorder the bounds, so endRow
     * can end up below startRow; later counts and tests then take those values as they are.
     */
    private int startRow;
    private int startColumn;
    private int endRow;
    private int endColumn;

    public CellRange() {
    }

    /** A range from (startRow, startColumn) to (endRow, endColumn), both included. */
    public CellRange(int startRow, int startColumn, int endRow, int endColumn) {
        set(startRow, startColumn, endRow, endColumn);
    }

    /**
     * Copies only the four bounds; the values map of other is not carried over.
     */
    public CellRange(CellRange other) {
        this(other.startRow, other.startColumn, other.endRow, other.endColumn);
    }

    /**
     * A char column is taken as its char code, so 'B' becomes column 66, not 1.
     */
    public CellRange(int startRow, char startColumn, int endRow, char endColumn) {
        this(startRow, (int) startColumn, endRow, (int) endColumn);
    }

    /**
     * Every argument is widened to its char code in the same way.
     */
    public CellRange(char startRow, char startColumn, char endRow, char endColumn) {
        this((int) startRow, (int) startColumn, (int) endRow, (int) endColumn);
    }

    public void set(int startRow, int startColumn, int endRow, int endColumn) {
        this.startRow = startRow;
        this.startColumn = startColumn;
        this.endRow = endRow;
        this.endColumn = endColumn;
    }

    public void setBounds(int startRow, int startColumn, int endRow, int endColumn) {
        set(startRow, startColumn, endRow, endColumn);
    }

    public int getStartRow() {
        return startRow;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getEndColumn() {
        return endColumn;
    }

    public void setStartRow(int row) {
        startRow = row;
    }

    public void setStartColumn(int col) {
        startColumn = col;
    }

    public void setEndRow(int row) {
        endRow = row;
    }

    public void setEndColumn(int col) {
        endColumn = col;
    }

    /**
     * Inclusive count: rows 3 to 7 give 7 - 3 + 1 = 5, and a one-row range gives 1. If endRow is
     * below startRow, the result is zero or negative.
     */
    public int getRowCount() {
        return endRow - startRow + 1;
    }

    public int getColumnCount() {
        return endColumn - startColumn + 1;
    }

    /**
     * Every comparison is inclusive, so each cell on the border counts as inside.
     */
    public boolean contains(int row, int col) {
        return row >= startRow && row <= endRow && col >= startColumn && col <= endColumn;
    }

    /**
     * A range is a rectangle, so it lies inside when both of its corners do. For [1,1:5,5] and r =
     * [2,2:6,3], the corner (6,3) falls outside, so the result is false.
     */
    public boolean contains(CellRange r) {
        return r != null && contains(r.startRow, r.startColumn) && contains(r.endRow, r.endColumn);
    }

    /**
     * Inclusive overlap test that expects row1 <= row2 and col1 <= col2. Ranges that only touch
     * still overlap: [0,0:2,2] and [2,2:4,4] share cell (2,2).
     */
    public boolean intersects(int row1, int col1, int row2, int col2) {
        return row1 <= endRow && row2 >= startRow && col1 <= endColumn && col2 >= startColumn;
    }

    public boolean intersects(CellRange r) {
        return r != null && intersects(r.startRow, r.startColumn, r.endRow, r.endColumn);
    }

    public boolean hasBounds(int row1, int col1, int row2, int col2) {
        return startRow == row1 && startColumn == col1 && endRow == row2 && endColumn == col2;
    }

    /** Grows this range so that it also holds rows row1..row2 and columns col1..col2. */
    public void union(int row1, int col1, int row2, int col2) {
        // Takes the min and max over both given corners, so their order does not matter. For
        // [3,3:4,4], union(5,1,2,6) gives [2,1:5,6].
        startRow = Math.min(startRow, Math.min(row1, row2));
        startColumn = Math.min(startColumn, Math.min(col1, col2));
        endRow = Math.max(endRow, Math.max(row1, row2));
        endColumn = Math.max(endColumn, Math.max(col1, col2));
    }

    /** The smallest range holding this one and r. */
    public CellRange union(CellRange r) {
        // Reads r's fields directly, so r must not be null.
        return new CellRange(Math.min(startRow, r.startRow), Math.min(startColumn, r.startColumn),
                Math.max(endRow, r.endRow), Math.max(endColumn, r.endColumn));
    }

    /** The common part of this range and r, or null. */
    public CellRange intersect(CellRange r) {
        // Checking first means only overlapping ranges reach the max/min step below, so the result
        // always has start <= end. For [0,0:5,5] and [3,2:8,4], the result is [3,2:5,4].
        if (!intersects(r)) {
            return null;
        }
        return new CellRange(Math.max(startRow, r.startRow), Math.max(startColumn, r.startColumn),
                Math.min(endRow, r.endRow), Math.min(endColumn, r.endColumn));
    }

    /** Grows this range to take in the given one; returns this range. */
    public CellRange extend(int row1, int col1, int row2, int col2) {
        set(Math.min(startRow, row1), Math.min(startColumn, col1), Math.max(endRow, row2), Math.max(endColumn, col2));
        // Unlike union, only row1 and col1 can lower the start and only row2 and col2 can raise
        // the end. For [3,3:4,4], extend(5,1,2,6) gives [3,1:4,6], not [2,1:5,6].
        return this;
    }

    public int getType() {
        return 0;
    }

    /**
     * Delegates to getType, so a subclass that overrides getType changes both values.
     */
    public int getInternalType() {
        return getType();
    }

    /** The four bounds as bytes (4 ints, big endian) after offset bytes of header. */
    public byte[] getBytes(CellData data, int offset) {
        // ByteBuffer starts zero-filled and big-endian. With offset 2 the array is 18 bytes long:
        // bytes 0 and 1 stay zero, and bytes 2-5, 6-9, 10-13 and 14-17 hold startRow, startColumn,
        // endRow and endColumn.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(offset + 16);
        b.position(offset);
        b.putInt(startRow).putInt(startColumn).putInt(endRow).putInt(endColumn);
        return b.array();
    }

    @Override
    public Object clone() {
        try {
            // super.clone copies the four bounds. The values map is then rebuilt so that puts on
            // the copy do not reach this range, though the stored entries themselves are shared.
            CellRange c = (CellRange) super.clone();
            c.values = new java.util.HashMap<>(values);
            return c;
        } catch (CloneNotSupportedException e) {
            // This path goes through the copy constructor, so the result has an empty values map.
            return new CellRange(this);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Only the bounds are compared, so two ranges with different values maps are still equal.
        // This agrees with hashCode, which uses the same four fields.
        return o instanceof CellRange && hasBounds(((CellRange) o).startRow, ((CellRange) o).startColumn,
                ((CellRange) o).endRow, ((CellRange) o).endColumn);
    }

    @Override
    public int hashCode() {
        // Polynomial hash over the bounds in a fixed order. For [1,2:3,4]: (1*31+2)=33,
        // 33*31+3=1026, 1026*31+4=31810.
        return ((startRow * 31 + startColumn) * 31 + endRow) * 31 + endColumn;
    }

    @Override
    public String toString() {
        return "[" + startRow + "," + startColumn + ":" + endRow + "," + endColumn + "]";
    }

    /**
     * From here through endColumn(), each getter returns one of the four bound fields as it is;
     * the names differ but the data does not.
     */
    public int getFirstRow() {
        return startRow;
    }

    public int getTop() {
        return startRow;
    }

    public int getTopRow() {
        return startRow;
    }

    public int getRow() {
        return startRow;
    }

    public int getRow1() {
        return startRow;
    }

    public int getY() {
        return startRow;
    }

    public int getY1() {
        return startRow;
    }

    public int getMinRow() {
        return startRow;
    }

    public int getBlockStartRow() {
        return startRow;
    }

    public int getAnchorRow() {
        return startRow;
    }

    public int getStartRowIndex() {
        return startRow;
    }

    public int getSourceStartRow() {
        return startRow;
    }

    public int startRow() {
        return startRow;
    }

    public int getActiveRow() {
        return startRow;
    }

    public int getStartCol() {
        return startColumn;
    }

    public int getFirstColumn() {
        return startColumn;
    }

    public int getFirstCol() {
        return startColumn;
    }

    public int getLeft() {
        return startColumn;
    }

    public int getLeftCol() {
        return startColumn;
    }

    public int getLeftColumn() {
        return startColumn;
    }

    public int getCol() {
        return startColumn;
    }

    public int getColumn() {
        return startColumn;
    }

    public int getCol1() {
        return startColumn;
    }

    public int getX() {
        return startColumn;
    }

    public int getX1() {
        return startColumn;
    }

    public int getMinCol() {
        return startColumn;
    }

    public int getBlockStartCol() {
        return startColumn;
    }

    public int getStartColumnIndex() {
        return startColumn;
    }

    public int getSourceStartColumn() {
        return startColumn;
    }

    public int startColumn() {
        return startColumn;
    }

    public int getActiveColumn() {
        return startColumn;
    }

    public int getLastRow() {
        return endRow;
    }

    public int getBottom() {
        return endRow;
    }

    public int getBottomRow() {
        return endRow;
    }

    public int getRow2() {
        return endRow;
    }

    public int getY2() {
        return endRow;
    }

    public int getMaxRow() {
        return endRow;
    }

    public int getBlockEndRow() {
        return endRow;
    }

    public int getEndRowIndex() {
        return endRow;
    }

    public int getSourceEndRow() {
        return endRow;
    }

    public int endRow() {
        return endRow;
    }

    public int getEndCol() {
        return endColumn;
    }

    public int getLastColumn() {
        return endColumn;
    }

    public int getLastCol() {
        return endColumn;
    }

    public int getRight() {
        return endColumn;
    }

    public int getRightCol() {
        return endColumn;
    }

    public int getRightColumn() {
        return endColumn;
    }

    public int getCol2() {
        return endColumn;
    }

    public int getX2() {
        return endColumn;
    }

    public int getMaxCol() {
        return endColumn;
    }

    public int getBlockEndCol() {
        return endColumn;
    }

    public int getEndColumnIndex() {
        return endColumn;
    }

    public int getSourceEndColumn() {
        return endColumn;
    }

    public int endColumn() {
        return endColumn;
    }

    /**
     * These count aliases delegate to getRowCount or getColumnCount, so they share the inclusive
     * rule and the sign behaviour described there.
     */
    public int getRowSpan() {
        return getRowCount();
    }

    public int getHeight() {
        return getRowCount();
    }

    public int getColCount() {
        return getColumnCount();
    }

    public int getColSpan() {
        return getColumnCount();
    }

    public int getWidth() {
        return getColumnCount();
    }

    /**
     * Each alias setter writes one bound field directly and records nothing in values.
     */
    public void setEndCol(int v) {
        endColumn = v;
    }

    public void setStartCol(int v) {
        startColumn = v;
    }

    public void setBottomRow(int v) {
        endRow = v;
    }

    public void setRightCol(int v) {
        endColumn = v;
    }

    /**
     * The int overloads of isSame, matches and equalsRange test the bounds through hasBounds;
     * equalsRange(CellRange) further down instead reads the values map.
     */
    public boolean isSame(int row1, int col1, int row2, int col2) {
        return hasBounds(row1, col1, row2, col2);
    }

    public boolean matches(int row1, int col1, int row2, int col2) {
        return hasBounds(row1, col1, row2, col2);
    }

    public boolean equalsRange(int row1, int col1, int row2, int col2) {
        return hasBounds(row1, col1, row2, col2);
    }

    public boolean isSame(CellRange r) {
        return equals(r);
    }

    public boolean sameAs(CellRange r) {
        return equals(r);
    }

    public boolean overlaps(CellRange r) {
        return intersects(r);
    }

    public boolean overlapsWith(CellRange r) {
        return intersects(r);
    }

    public boolean overlapsRect(int row1, int col1, int row2, int col2) {
        return intersects(row1, col1, row2, col2);
    }

    public boolean encloses(CellRange r) {
        return contains(r);
    }

    public boolean containsCell(int row, int col) {
        return contains(row, col);
    }

    public CellRange merge(CellRange r) {
        return union(r);
    }

    /** True when the range spans whole rows. */
    public boolean isRowDoor() {
        // True only when startColumn is 0 and endColumn is at least 16383, whatever the rows.
        return startColumn == 0 && endColumn >= 16383;
    }

    /** True when the range spans whole columns. */
    public boolean isColumnDoor() {
        // True only when startRow is 0 and endRow is at least 1048575, whatever the columns.
        return startRow == 0 && endRow >= 1048575;
    }

    public void setX1(int v) {
        startColumn = v;
    }

    public void setY1(int v) {
        startRow = v;
    }

    public void setX2(int v) {
        endColumn = v;
    }

    public void setY2(int v) {
        endRow = v;
    }

    /**
     * A Number moves startRow to its intValue, so 2.9 becomes 2. Any other object leaves startRow
     * unchanged. Either way the raw argument is stored in values under the StartRow key, which the
     * int overload never does.
     */
    public void setStartRow(Object row) {
        if (row instanceof Number) {
            startRow = ((Number) row).intValue();
        }
        values.put(vkey("StartRow"), row);
    }

    /**
     * Same rule as setStartRow(Object): only a Number changes endRow, but the raw argument is
     * always stored in values.
     */
    public void setEndRow(Object row) {
        if (row instanceof Number) {
            endRow = ((Number) row).intValue();
        }
        values.put(vkey("EndRow"), row);
    }

    public int getReferenceMode() {
        // Reads the map and never derives a value from the bounds, so it returns whatever vnum
        // yields for a missing or stored entry.
        return (int) vnum(values, vkey("ReferenceMode"));
    }

    public int getReferenceStyle() {
        return (int) vnum(values, vkey("ReferenceStyle"));
    }

    /**
     * Same rule as setStartRow(Object): only a Number changes endColumn, but the raw argument is
     * always stored in values.
     */
    public void setEndColumn(Object column) {
        if (column instanceof Number) {
            endColumn = ((Number) column).intValue();
        }
        values.put(vkey("EndColumn"), column);
    }

    /** The rows of the range (RegionData hands them to ValueUtil.buildRangeRef). */
    public int getRowFlag() {
        return getRowCount();
    }

    /** The columns of the range. */
    public int getColFlag() {
        return getColumnCount();
    }

    public int getDataLevel() {
        return (int) vnum(values, vkey("DataLevel"));
    }

    public boolean hasDataFields() {
        return vflag(values, vkey("DataFields"));
    }

    public int getLength() {
        return (int) vnum(values, vkey("Length"));
    }

    public boolean hasDataItems() {
        return vflag(values, vkey("DataItems"));
    }

    /** Sets the range's bounds, as set does (the drag controller resets its target to the source so). */
    public void setRange(int startRow, int startColumn, int endRow, int endColumn) {
        set(startRow, startColumn, endRow, endColumn);
    }

    public boolean isSameRange(emo.doors.CellRange cellRange) {
        // The key is built from cellRange, so the answer depends on what was stored for that
        // argument; the bounds of the two ranges are not compared.
        return vflag(values, vkey("SameRange", cellRange));
    }

    public emo.sheet.Cell[][] getCells() {
        Object v = vget(values, vkey("Cells"));
        // A missing entry, or one that is not a Cell[][], gives a new empty array instead of null.
        return v instanceof emo.sheet.Cell[][] ? (emo.sheet.Cell[][]) v : new emo.sheet.Cell[0][];
    }

    public emo.sheet.Cell[][] getCellGrid() {
        // Same fallback as getCells, but under its own CellGrid key, so the two can differ.
        Object v = vget(values, vkey("CellGrid"));
        return v instanceof emo.sheet.Cell[][] ? (emo.sheet.Cell[][]) v : new emo.sheet.Cell[0][];
    }

    public int getItemCount() {
        return (int) vnum(values, vkey("ItemCount"));
    }

    /**
     * Unlike getColumnCount, this is read from values and not computed from the bounds.
     */
    public int getColumnSpan() {
        return (int) vnum(values, vkey("ColumnSpan"));
    }

    public emo.doors.CellRange intersection(emo.doors.CellRange cellRange) {
        // Unlike intersect, nothing is computed: the answer is the stored CellRange for this
        // argument, or null when none is stored.
        Object v = vget(values, vkey("intersection", cellRange));
        return v instanceof emo.doors.CellRange ? (emo.doors.CellRange) v : null;
    }

    /**
     * The four Base bound getters read values only and are separate from the live bounds.
     */
    public int getBaseStartColumn() {
        return (int) vnum(values, vkey("BaseStartColumn"));
    }

    public int getBaseEndColumn() {
        return (int) vnum(values, vkey("BaseEndColumn"));
    }

    public int getBaseStartRow() {
        return (int) vnum(values, vkey("BaseStartRow"));
    }

    public int getBaseEndRow() {
        return (int) vnum(values, vkey("BaseEndRow"));
    }

    public boolean equalsRange(emo.doors.CellRange cellRange) {
        // Unlike the int overload, this reads a stored flag keyed by cellRange and does not
        // compare bounds.
        return vflag(values, vkey("equalsRange", cellRange));
    }

    public void set(int index, int value) {
        // Stores the pair under the plain key "set", not one built by vkey. Each call replaces the
        // previous pair, and the bounds stay unchanged.
        values.put("set", new Object[] {index, value});
    }
}
