/*
 * Keeps the sheet, start cell and size of a copied block and answers the Assistant queries from
 * them. Each pair of alias getters reads the same field, and the workbook is looked up through the
 * sheet on every call.
 */
package b.a2.j.paste;

import app.model.sheet.Assistant;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

/**
 * Clip source of a copied cell range: the sheet and the block starting at (row, column) with
 * rowCount rows and columnCount columns.
 */
public class RangeAssistant implements Assistant {

    private final SheetModel sheet;
    private final int row;
    private final int column;
    /**
     * Public and not final, unlike the start fields, so callers can resize the block after
     * construction; getRowCount and getColumnCount return whatever value it holds then.
     */
    public int rowCount;
    public int columnCount;

    public RangeAssistant(SheetModel sheet, int row, int column, int rowCount, int columnCount) {
        this.sheet = sheet;
        this.row = row;
        this.column = column;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
    }

    @Override
    public SheetModel getSheet() {
        return sheet;
    }

    @Override
    public SheetModel getSheetModel() {
        return sheet;
    }

    @Override
    public Workbook getWorkbook() {
        // A block without a sheet yields a null workbook instead of throwing, and getBook inherits
        // that.
        return sheet == null ? null : sheet.getWorkbook();
    }

    @Override
    public Workbook getBook() {
        return getWorkbook();
    }

    @Override
    public int getRow() {
        return row;
    }

    @Override
    public int getStartRow() {
        return row;
    }

    @Override
    public int getColumn() {
        return column;
    }

    @Override
    public int getStartColumn() {
        return column;
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public int getColCount() {
        return columnCount;
    }
}
