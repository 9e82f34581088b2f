package app.sheet.pivot.layout;

/**
 * The cells of a pivot table as last drawn, kept so the table can be repainted without laying it
 * out again, and the offset (columns, rows) they moved by since: when the table moves on its
 * sheet, the cache moves with it; setting the cells to null drops the cache.
 */
public class RenderCache {
    private Object[][] cells;
    private int columnOffset;
    private int rowOffset;

    public Object[][] getCells() {
        return cells;
    }

    public void setCells(Object[][] cells) {
        this.cells = cells;
        columnOffset = 0;
        rowOffset = 0;
    }

    /** Moves the cached cells by dx columns and dy rows. */
    public void shift(int dx, int dy) {
        columnOffset += dx;
        rowOffset += dy;
    }

    public int getColumnOffset() {
        return columnOffset;
    }

    public int getRowOffset() {
        return rowOffset;
    }

    public boolean isEmpty() {
        return cells == null;
    }
}
