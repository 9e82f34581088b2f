package app.core.model;

/**
 * I external link.
 */
public class IExternalLink {

    private Object formula;
    private int row;
    private int column;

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
