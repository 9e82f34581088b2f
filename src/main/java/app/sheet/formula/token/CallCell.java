package app.sheet.formula.token;

import emo.doors.value.CellValue;

/**
 * A function call token: the type is the function code, the operands are the argCount
 * tokens before it.
 */
public class CallCell extends CellValue {
    /** Number of arguments the call takes from the operand stack. */
    public byte argCount;

    public CallCell(short type, byte argCount) {
        super(type, false);
        this.argCount = argCount;
    }

    public int getArgCount() {
        return argCount;
    }
}
