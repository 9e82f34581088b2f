package app.sheet.formula.token.operand;

import emo.doors.value.CellValue;

/**
 * RefOperand of the sheet (app.sheet.formula.token.operand).
 */
public class RefOperand extends CellValue {
    public int row;
    public int column;
}
