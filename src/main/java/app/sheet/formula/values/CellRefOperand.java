package app.sheet.formula.values;

/**
 * A range reference operand of a formula on the formula's own sheet (type 4), the class the
 * function classes read a type-4 operand as; its resolved reference and sheet are those of
 * RangeCell (reference, sheetRef).
 */
public class CellRefOperand extends RangeRefOperand {

    protected CellRefOperand(short type, int firstRow, int firstCol, int lastRow, int lastCol,
            boolean firstRowRelative, boolean firstColRelative, boolean lastRowRelative, boolean lastColRelative) {
        super(type, firstRow, firstCol, lastRow, lastCol, firstRowRelative, firstColRelative, lastRowRelative,
                lastColRelative);
    }
}
