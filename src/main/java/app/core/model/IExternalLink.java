package app.core.model;

/**
 * A link of a formula to a cell of another book: the formula it reads and the cell it was written
 * for (row and column offsets are taken from there).
 */
public class IExternalLink {

    private final Object formula;
    private final int row;
    private final int column;

    public IExternalLink(Object formula, int row, int column) {
        this.formula = formula;
        this.row = row;
        this.column = column;
    }

    public Object getFormula() {
        return formula;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
