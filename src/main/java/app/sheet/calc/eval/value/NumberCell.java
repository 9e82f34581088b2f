package app.sheet.calc.eval.value;

import app.sheet.formula.token.operand.RefOperand;

/**
 * A single-cell reference token of a formula (type 3), such as A1 or $B$2.
 */
public class NumberCell extends RefOperand {
    /** What the reference was resolved to during evaluation, if anything. */
    public Object reference;
    /** The sheet the reference points to, or null for the formula's own sheet. */
    public Object sheetRef;
    /** Column, the same as column. */
    public short col;
    public boolean rowRelative;
    public boolean colRelative;
    /** The opposite of rowRelative. */
    public boolean rowAbsolute;
    /** The opposite of colRelative. */
    public boolean columnAbsolute;

    public NumberCell() {
        this(0, 0, true, true);
    }

    public NumberCell(int row, int col, boolean rowRelative, boolean colRelative) {
        this((short) 3, row, col, rowRelative, colRelative);
    }

    protected NumberCell(short type, int row, int col, boolean rowRelative, boolean colRelative) {
        super(type, row, col);
        this.col = (short) col;
        this.rowRelative = rowRelative;
        this.colRelative = colRelative;
        this.rowAbsolute = !rowRelative;
        this.columnAbsolute = !colRelative;
    }

    @Override
    public String toString() {
        return (colRelative ? "" : "$") + columnName(col) + (rowRelative ? "" : "$") + (row + 1);
    }

    /** Letters of a 0-based column: 0 gives A, 26 gives AA. */
    public static String columnName(int col) {
        StringBuilder sb = new StringBuilder();
        int c = col + 1;
        while (c > 0) {
            int m = (c - 1) % 26;
            sb.insert(0, (char) ('A' + m));
            c = (c - 1) / 26;
        }
        return sb.toString();
    }
}
