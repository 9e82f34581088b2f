/*
 * Carries a formula's range operand by handing the type, the two corner cells and their four row
 * and column relative flags unchanged to SpanValue. Only subclasses can construct it.
 */
package app.sheet.formula.values;

import app.sheet.engine.eval.value.SpanValue;

/**
 * A range reference operand of a formula.
 */
public class RangeRefOperand extends SpanValue {
    protected RangeRefOperand(short type, int firstRow, int firstCol, int lastRow, int lastCol,
            boolean firstRowRelative, boolean firstColRelative, boolean lastRowRelative, boolean lastColRelative) {
        super(type, firstRow, firstCol, lastRow, lastCol, firstRowRelative, firstColRelative, lastRowRelative,
                lastColRelative);
    }
}
