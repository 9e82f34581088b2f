package app.sheet.formula;

import app.ref.CellRef;

/**
 * A cell to be computed again, named by its sheet name and index, row and column.
 */
public class DirtyCell extends CellRef {

    public DirtyCell(String sheetName, int sheetIndex, int row, int col) {
        this.sheetName = sheetName;
        this.sheetIndex = sheetIndex;
        this.row = row;
        this.column = col;
        this.row1 = row;
        this.row2 = row;
        this.col1 = col;
        this.col2 = col;
    }
}
