package app.sheet.formula.values;

import app.sheet.formula.token.operand.RefOperand;

/**
 * A single-cell reference operand of a formula.
 */
public class CellRefOperand extends RefOperand {
    /** What the reference was resolved to during evaluation, if anything. */
    public Object reference;
    /** The sheet the reference points to, or null for the formula's own sheet. */
    public Object sheetRef;

    public CellRefOperand(int row, int column) {
        this((short) 3, row, column);
    }

    protected CellRefOperand(short type, int row, int column) {
        super(type, row, column);
    }
}
