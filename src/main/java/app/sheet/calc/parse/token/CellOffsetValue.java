/*
 * Builds a range reference token from two corners, each with its own relative or absolute row and
 * column flags. It renders the range in A1 notation, using NumberCell's column lettering.
 */
package app.sheet.calc.parse.token;

import app.sheet.calc.eval.value.NumberCell;
import app.sheet.formula.values.CellRefOperand;

/**
 * A range reference token on the sheet of the formula (type 4), such as A1:B3.
 */
public class CellOffsetValue extends CellRefOperand {
    /** Row offset applied to the range when the formula is placed. */
    public int offset;

    /**
     * The public form always gives type 4, the type of a range on the formula's own sheet.
     */
    public CellOffsetValue(int firstRow, int firstCol, int lastRow, int lastCol, boolean firstRowRelative,
            boolean firstColRelative, boolean lastRowRelative, boolean lastColRelative) {
        this((short) 4, firstRow, firstCol, lastRow, lastCol, firstRowRelative, firstColRelative, lastRowRelative,
                lastColRelative);
    }

    /**
     * Lets subclasses pass a different type code while keeping the same corners and flags.
     */
    protected CellOffsetValue(short type, int firstRow, int firstCol, int lastRow, int lastCol,
            boolean firstRowRelative, boolean firstColRelative, boolean lastRowRelative, boolean lastColRelative) {
        super(type, firstRow, firstCol, lastRow, lastCol, firstRowRelative, firstColRelative, lastRowRelative,
                lastColRelative);
    }

    @Override
    public String toString() {
        // Each absolute part gets a "$". With first (0,0) relative and last (2,1) fully absolute,
        // this gives "A1:$B$3". The offset field is not part of the text.
        return (firstColRelative ? "" : "$") + NumberCell.columnName(firstCol) + (firstRowRelative ? "" : "$")
                + (firstRow + 1) + ":" + (lastColRelative ? "" : "$") + NumberCell.columnName(lastCol)
                + (lastRowRelative ? "" : "$") + (lastRow + 1);
    }
}
