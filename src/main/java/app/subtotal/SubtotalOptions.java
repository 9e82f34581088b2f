/*
 * Holds the subtotal settings that SubtotalDialog reads and writes: group column, function index,
 * chosen columns, three options, column names and a column count. Chosen columns keep one slot per
 * column, with -1 for an unchosen one. Setters store values unchecked, and arrays are kept by
 * reference.
 */
package app.subtotal;

/**
 * Class subtotal options used by the sheet program.
 */
public class SubtotalOptions {
    int groupColumn;
    int[] selectedColumns;
    int function;
    boolean summaryBelow;
    boolean replaceCurrent;
    boolean pageBreak;
    /**
     * Have getters but no setters here, so they read false and null unless code in app.subtotal
     * writes the fields.
     */
    boolean outputToRange;
    String[] outputRefs;
    String[] columnNames;
    /**
     * Set separately from columnNames; nothing here keeps it equal to columnNames.length.
     */
    int columnCount;

    public int getGroupColumn() {
        return groupColumn;
    }

    public int[] getSelectedColumns() {
        return selectedColumns;
    }

    public int getFunction() {
        return function;
    }

    public boolean isSummaryBelow() {
        return summaryBelow;
    }

    public boolean isReplaceCurrent() {
        return replaceCurrent;
    }

    public void setGroupColumn(int groupColumn) {
        this.groupColumn = groupColumn;
    }

    public boolean isPageBreak() {
        return pageBreak;
    }

    public boolean isOutputToRange() {
        return outputToRange;
    }

    public void setColumnNames(String[] names) {
        this.columnNames = names;
    }

    public void setFunction(int function) {
        this.function = function;
    }

    public void setSelectedColumns(int[] selectedColumns) {
        this.selectedColumns = selectedColumns;
    }

    /**
     * The argument is stored in replaceCurrent.
     */
    public void setReplaceCurrent(boolean headerRow) {
        this.replaceCurrent = headerRow;
    }

    /**
     * The argument is stored in pageBreak.
     */
    public void setPageBreak(boolean reverseOrder) {
        this.pageBreak = reverseOrder;
    }

    public void setSummaryBelow(boolean summaryBelow) {
        this.summaryBelow = summaryBelow;
    }

    public void setColumnCount(int count) {
        this.columnCount = count;
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public String[] getOutputRefs() {
        return outputRefs;
    }
}
