package application.workbooks.workbook.tables;

import engine.doc.table.CellFormat;
import engine.doc.table.CellRange;

/**
 * A block of cells of a document table in the macro object model. Its attribute is read from the
 * table model and written back with setCellAttribute.
 */
public class Cells {

    private final Table table;
    private final CellRange range;

    public Cells(Table table, CellRange range) {
        this.table = table;
        this.range = range;
    }

    /** The current format of the block; changes take effect through setCellAttribute. */
    public CellAttribute getCellAttribute() {
        final CellFormat format = table.getMTable().getCellFormat(range.getStartRow(),
                range.getStartColumn(), range.getEndRow(), range.getEndColumn());
        return () -> format;
    }

    public void setCellAttribute(CellAttribute attribute) {
        table.getMTable().setCellFormat(range.getStartRow(), range.getStartColumn(),
                range.getEndRow(), range.getEndColumn(), attribute.getMCellAttribute());
    }
}
