package app.sheet.formula.token;

/**
 * A call of a function known only by its name (type 110), such as an add-in function.
 */
public class FunctionCell extends CallCell {
    /** Function name as written. */
    public String name;

    public FunctionCell(String name, byte argCount) {
        super((short) 110, argCount);
        this.name = name;
    }
}
