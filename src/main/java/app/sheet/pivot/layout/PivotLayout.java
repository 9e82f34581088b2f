package app.sheet.pivot.layout;

/**
 * The laid out form of a pivot table: the row and column areas and where the data fields stand.
 */
public class PivotLayout {

    private AxisArea rowArea;

    private AxisArea columnArea;

    public PivotLayout(AxisArea rowArea, AxisArea columnArea) {
        this.rowArea = rowArea;
        this.columnArea = columnArea;
    }

    public AxisArea getRowArea() {
        return rowArea;
    }

    public AxisArea getColumnArea() {
        return columnArea;
    }

    /** The number of data fields of the row or the column area's data level (0 without one). */
    public boolean hasDataFields() {
        return (rowArea != null && rowArea.hasDataFields()) || (columnArea != null && columnArea.hasDataFields());
    }
}
