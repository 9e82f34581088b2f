package app.sheet.formula.token.operand;

import emo.doors.value.CellValue;

/**
 * A single-cell reference operand. The cell reference token classes form one chain, so a
 * reference token can be read under each of the names the callers use.
 */
public class RefOperand extends b.a2.formula.eval.token.ValueRef {
    /** Row of the cell, 0-based. */
    public int row;
    /** Column of the cell, 0-based. */
    public short column;

    public RefOperand(int row, int column) {
        this((short) 3, row, column);
    }

    protected RefOperand(short type, int row, int column) {
        super(type, false);
        this.row = row;
        this.column = (short) column;
    }
}
