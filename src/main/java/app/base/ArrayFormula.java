package app.base;

/**
 * An array formula's value held by the cells of its range: the formula text and the range it
 * covers (first row and column, last row and column).
 */
public class ArrayFormula {

    private final String formula;
    private final int[] range;

    public ArrayFormula(String formula, int firstRow, int firstCol, int lastRow, int lastCol) {
        this.formula = formula;
        this.range = new int[] {firstRow, firstCol, lastRow, lastCol};
    }

    public String getFormula() {
        return formula;
    }

    /** {firstRow, firstCol, lastRow, lastCol} */
    public int[] getRange() {
        return range.clone();
    }
}
