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
    boolean outputToRange;
    String[] outputRefs;
    String[] columnNames;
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

    public void setGroupColumn(int n) {
        this.groupColumn = n;
    }

    public boolean isPageBreak() {
        return pageBreak;
    }

    public boolean isOutputToRange() {
        return outputToRange;
    }

    public void setColumnNames(String[] strings) {
        this.columnNames = strings;
    }

    public void setFunction(int n) {
        this.function = n;
    }

    public void setSelectedColumns(int[] ints) {
        this.selectedColumns = ints;
    }

    public void setReplaceCurrent(boolean flag) {
        this.replaceCurrent = flag;
    }

    public void setPageBreak(boolean flag) {
        this.pageBreak = flag;
    }

    public void setSummaryBelow(boolean flag) {
        this.summaryBelow = flag;
    }

    public void setColumnCount(int n) {
        this.columnCount = n;
    }

    public String[] getOutputRefs() {
        return outputRefs;
    }
}
