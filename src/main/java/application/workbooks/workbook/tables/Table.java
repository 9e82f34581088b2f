package application.workbooks.workbook.tables;

import engine.doc.table.CellRange;
import engine.doc.table.TableModel;

/**
 * A table of a text document in the macro object model.
 */
public class Table {

    private final TableModel model;

    public Table(TableModel model) {
        this.model = model;
    }

    /** The table model behind this object. */
    public TableModel getMTable() {
        return model;
    }

    /** All rows of the table. */
    public Rows getRows() {
        return new Rows(this, new CellRange(0, 0, model.getRowCount() - 1, model.getColumnCount() - 1));
    }
}
