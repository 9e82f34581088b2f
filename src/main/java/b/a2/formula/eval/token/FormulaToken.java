package b.a2.formula.eval.token;

/**
 * One token of a parsed formula. The id names the token kind: an operand, an operator or a
 * function code.
 */
public class FormulaToken {

    private final int id;

    public FormulaToken(int id) {
        this.id = id;
    }

    /** For tokens whose kind is kept elsewhere (CellValue keeps it as its type). */
    protected FormulaToken() {
        this(0);
    }

    public int getId() {
        return id;
    }
}
