package app.formula.fill;

import app.model.sheet.SheetModel;
import emo.doors.CellRange;
import emo.doors.address.CellAddress;

/**
 * Class validation state used by the sheet program.
 */
public class ValidationState {
    int columnSelection;
    int rowSelection;
    boolean columnEditable;
    boolean rowEditable;
    CellRange range;
    int rowOrder;
    int columnOrder;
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

    public int getRowOrder() {
        return rowOrder;
    }

    public int getColumnOrder() {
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

    public void setResults(String[] strings) {
        this.results = strings;
    }

    public double getColumnMinimum() {
        return columnMinimum;
    }

    public double getRowMinimum() {
        return rowMinimum;
    }

    public void setColumnMinimum(double d) {
        this.columnMinimum = d;
    }

    public void setColumnOrder(int[] ints) {
    }

    public void setRowMinimum(double d) {
        this.rowMinimum = d;
    }

    public void setRowOrder(int[] ints) {
    }
}
