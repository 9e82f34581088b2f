package app.sheet.formula.parse.tokens;

import app.sheet.formula.token.FunctionCell;

/**
 * A named function call token read back from the stored formula (type 110).
 */
public class StringToken extends FunctionCell {
    /** The function name read back from the stored bytes. */
    public String text;

    public StringToken(String text, byte argCount) {
        super(text, argCount);
        this.text = text;
    }
}
