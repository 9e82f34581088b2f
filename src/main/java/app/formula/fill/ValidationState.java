/*
 * Holds the lookup wizard's choices and results: the labelled range and its sheet, the chosen
 * label indexes, where label values come from, numeric flags, minimums, orders and computed
 * strings. Fields are package-private, so ValidationWorker writes range, selections and sheets
 * directly. The accessors only return or replace references, and arrays are handed out without
 * copying.
 */
package app.formula.fill;

import app.model.sheet.SheetModel;
import emo.doors.CellRange;
import emo.doors.address.CellAddress;

/**
 * Class validation state used by the sheet program.
 */
public class ValidationState {
    /**
     * Never negative: preview stores max(0, index), so no selection (-1) and the no-label entry 0
     * both read as 0.
     */
    int columnSelection;
    int rowSelection;
    boolean columnEditable;
    boolean rowEditable;
    CellRange range;
    int[] rowOrder;
    int[] columnOrder;
    /**
     * takeRange sets this and both value sheets to the sheet of the range's start, which may not
     * be the sheet the address was typed on.
     */
    SheetModel sourceSheet;
    String[] inputs;
    SheetModel columnValueSheet;
    SheetModel rowValueSheet;
    CellAddress columnValueAddress;
    CellAddress rowValueAddress;
    boolean columnNumeric;
    boolean rowNumeric;
    double columnMinimum;
    double rowMinimum;
    /**
     * The wizard shows element 2 as the preview value, or a blank when this is null or shorter
     * than three.
     */
    String[] results;

    public int getColumnSelection() {
        return columnSelection;
    }

    public int getRowSelection() {
        return rowSelection;
    }

    public boolean isColumnEditable() {
        return columnEditable;
    }

    public boolean isRowEditable() {
        return rowEditable;
    }

    public CellRange getRange() {
        return range;
    }

    public int[] getRowOrder() {
        return rowOrder;
    }

    public int[] getColumnOrder() {
        return columnOrder;
    }

    public SheetModel getSourceSheet() {
        return sourceSheet;
    }

    public void setRange(CellRange cellRange) {
        this.range = cellRange;
    }

    public void setColumnNumeric(boolean flag) {
        this.columnNumeric = flag;
    }

    public void setRowNumeric(boolean flag) {
        this.rowNumeric = flag;
    }

    public String[] getInputs() {
        return inputs;
    }

    public SheetModel getColumnValueSheet() {
        return columnValueSheet;
    }

    public SheetModel getRowValueSheet() {
        return rowValueSheet;
    }

    public CellAddress getColumnValueAddress() {
        return columnValueAddress;
    }

    public CellAddress getRowValueAddress() {
        return rowValueAddress;
    }

    public boolean isColumnNumeric() {
        return columnNumeric;
    }

    public boolean isRowNumeric() {
        return rowNumeric;
    }

    public void setResults(String[] newFormulas) {
        this.results = newFormulas;
    }

    public double getColumnMinimum() {
        return columnMinimum;
    }

    public double getRowMinimum() {
        return rowMinimum;
    }

    public void setColumnMinimum(double minimumNumber) {
        this.columnMinimum = minimumNumber;
    }

    public void setColumnOrder(int[] allIndices) {
        this.columnOrder = allIndices;
    }

    public void setRowMinimum(double minimumNumber) {
        this.rowMinimum = minimumNumber;
    }

    public void setRowOrder(int[] allIndices) {
        this.rowOrder = allIndices;
    }
}
