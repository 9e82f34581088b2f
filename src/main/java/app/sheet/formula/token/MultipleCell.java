package app.sheet.formula.token;

import app.sheet.calc.eval.value.NumberCell;

/**
 * A cell reference that names its sheets through the workbook reference table.
 */
public class MultipleCell extends NumberCell {
    /** Index into the workbook's reference table (book and sheets), -1 for none. */
    public int refIndex = -1;

    protected MultipleCell(short type, int row, int col, boolean rowRelative, boolean colRelative) {
        super(type, row, col, rowRelative, colRelative);
    }
}
