package app.sheet.formula.parse.tokens;

import app.sheet.formula.token.CallCell;

/**
 * A built-in function call token (function codes 300 to 1023).
 */
public class FunctionToken extends CallCell {
    public FunctionToken(short type, byte argCount) {
        super(type, argCount);
    }
}
