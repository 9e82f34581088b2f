package app.sheet.edit.cursor;

/**
 * The active cell of one pane of a sheet view: its row and column.
 */
public class ActiveCell {

    private final int row;
    private final int column;

    public ActiveCell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
