package application.workbooks.workbook.tables;

import engine.doc.table.CellRange;

/**
 * One row of a document table in the macro object model.
 */
public class Row {

    private final Table table;
    private final CellRange range;

    public Row(Table table, CellRange range) {
        this.table = table;
        this.range = range;
    }

    public Table getTable() {
        return table;
    }

    /** The cells of the row in the table model. */
    public CellRange getMRow() {
        return range;
    }

    /** Removes the row from the table. */
    public void delete() {
        table.getMTable().deleteRows(range.getStartRow(), range.getEndRow());
    }

    /** The row above, or null for the first row. */
    public Row previousRow() {
        CellRange previous = table.getMTable().getRowRange(range.getStartRow() - 1);
        return previous == null ? null : new Row(table, previous);
    }

    /** The row below, or null for the last row. */
    public Row nextRow() {
        CellRange next = table.getMTable().getRowRange(range.getEndRow() + 1);
        return next == null ? null : new Row(table, next);
    }
}
