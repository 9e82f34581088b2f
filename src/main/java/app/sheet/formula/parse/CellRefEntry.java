/*
 * Holds one formula reference: its book and sheet, a start corner, an end corner, two absolute
 * flags and the cell of the formula that holds it. The end corner starts equal to the start corner
 * and changes only through its setters, so getKind reports 3 until a setter moves one corner away
 * from the other. These fields shadow RefToken's own, and the getters here override RefToken's, so
 * callers read the values after setters even through a RefToken.
 */
package app.sheet.formula.parse;

import java.util.Objects;

/**
 * A cell reference found in a formula, with its book and sheet, kept in the reference map
 * of a sheet.
 */
public class CellRefEntry extends app.sheet.formula.graph.token.RefToken {
    private final String bookName;
    private final int sheetIndex;
    private int row;
    private int col;
    private int endRow;
    private int endCol;
    private final boolean rowAbs;
    private final boolean colAbs;
    /**
     * Both stay -1 until setOwner is called; -1 means no owner cell has been set.
     */
    private int ownerRow = -1;
    private int ownerCol = -1;

    public CellRefEntry(String bookName, int sheetIndex, int row, int col, boolean rowAbs, boolean colAbs) {
        super(bookName, sheetIndex, row, col);
        this.bookName = bookName;
        this.sheetIndex = sheetIndex;
        this.row = row;
        this.col = col;
        this.endRow = row;
        this.endCol = col;
        this.rowAbs = rowAbs;
        this.colAbs = colAbs;
    }

    /** Kind 3: a single cell; kind 4 once the end corner differs from the start. */
    public short getKind() {
        // For example, an entry built at row 2, col 1 and then given setEndRow(5) has differing
        // corners and gives 4; setting endRow back to 2 gives 3 again.
        return (short) (endRow == row && endCol == col ? 3 : 4);
    }

    public String getBookName() {
        return bookName;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public int getRow() {
        return row;
    }

    /**
     * Only this class's row changes; RefToken keeps the constructor value.
     */
    public void setRow(int row) {
        this.row = row;
    }

    public int getCol() {
        return col;
    }

    @Override
    public int getColumn() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public int getEndRow() {
        return endRow;
    }

    public void setEndRow(int endRow) {
        this.endRow = endRow;
    }

    public int getEndCol() {
        return endCol;
    }

    public void setEndCol(int endCol) {
        this.endCol = endCol;
    }

    public boolean isRowAbsolute() {
        return rowAbs;
    }

    public boolean isColAbsolute() {
        return colAbs;
    }

    /** Sets the cell that holds the formula with this reference. */
    public void setOwner(int row, int col) {
        this.ownerRow = row;
        this.ownerCol = col;
    }

    public int getOwnerRow() {
        return ownerRow;
    }

    public int getOwnerCol() {
        return ownerCol;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CellRefEntry)) {
            return false;
        }
        CellRefEntry e = (CellRefEntry) o;
        // The owner cell is left out, so the same reference held by two formulas compares equal.
        return sheetIndex == e.sheetIndex && row == e.row && col == e.col && endRow == e.endRow
                && endCol == e.endCol && rowAbs == e.rowAbs && colAbs == e.colAbs
                && Objects.equals(bookName, e.bookName);
    }

    @Override
    public int hashCode() {
        // The absolute flags are left out; equal entries still hash alike. Row, col and both end
        // fields feed the hash, so their setters change it.
        return Objects.hash(bookName, sheetIndex, row, col, endRow, endCol);
    }
}
