package b.a2.formula.eval.token;

/**
 * Formula token that refers to one cell of the sheet.
 */
public class ValueRef extends FormulaToken {

    private final int row;
    private final int column;

    public ValueRef(int id, int row, int column) {
        super(id);
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
