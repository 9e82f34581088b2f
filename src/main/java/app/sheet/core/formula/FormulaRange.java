/*
 * Holds a mutable description of a cell reference: a start and end row and column, a type, two
 * further cell positions and the sheet's name and index. Every field is read and written through
 * its own plain getter and setter. clone gives an independent copy, because every field is a
 * primitive or an immutable String.
 */
package app.sheet.core.formula;

/**
 * FormulaRange of the sheet (app.sheet.core.formula).
 */
public class FormulaRange implements Cloneable {
    private int startRow;
    private int startColumn;
    private int type;
    private int cellRow;
    private int cellColumn;
    private int secondCellRow;
    private int secondCellColumn;
    private int endRow;
    private int endColumn;
    private String sheetName;
    private int sheetIndex;

    /**
     * Leaves every int at 0 and the sheet name null, so a new range starts at row 0, column 0 of
     * sheet index 0.
     */
    public FormulaRange() {
    }

    /** A copy of this range. */
    @Override
    public Object clone() {
        // Object.clone copies each field. It cannot throw here because the class implements
        // Cloneable, so the AssertionError only marks an impossible case.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public int getStartRow() {
        return startRow;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getType() {
        return type;
    }

    public int getCellRow() {
        return cellRow;
    }

    public int getCellColumn() {
        return cellColumn;
    }

    public int getSecondCellRow() {
        return secondCellRow;
    }

    public int getSecondCellColumn() {
        return secondCellColumn;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getEndColumn() {
        return endColumn;
    }

    public void setCellRow(int p0) {
        this.cellRow = p0;
    }

    public void setCellColumn(int p0) {
        this.cellColumn = p0;
    }

    public void setSecondCellRow(int p0) {
        this.secondCellRow = p0;
    }

    public void setSecondCellColumn(int p0) {
        this.secondCellColumn = p0;
    }

    public String getSheetName() {
        return sheetName;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public void setSheetName(String p0) {
        this.sheetName = p0;
    }

    public void setSheetIndex(int p0) {
        this.sheetIndex = p0;
    }

    public void setType(int p0) {
        this.type = p0;
    }

    /**
     * The setters store any int as given, negatives included, and never compare the start with the
     * end.
     */
    public void setStartRow(int p0) {
        this.startRow = p0;
    }

    public void setStartColumn(int p0) {
        this.startColumn = p0;
    }

    public void setEndRow(int p0) {
        this.endRow = p0;
    }

    public void setEndColumn(int p0) {
        this.endColumn = p0;
    }
}
