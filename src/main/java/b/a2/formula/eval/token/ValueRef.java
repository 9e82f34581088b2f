package b.a2.formula.eval.token;

import emo.doors.value.CellValue;

/**
 * Formula token that refers to one cell of the sheet: the head of the cell reference token chain
 * (RefOperand and the classes below it).
 */
public class ValueRef extends CellValue {

    public ValueRef(short type, boolean hasOperands) {
        super(type, hasOperands);
    }
}
