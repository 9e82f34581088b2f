package app.base;

/**
 * Region.
 */
public class Region {

    private int firstRow;
    private int lastRow;
    private int firstColumn;
    private int lastColumn;

    public int getFirstRow() {
        return firstRow;
    }

    public int getLastRow() {
        return lastRow;
    }

    public int getFirstColumn() {
        return firstColumn;
    }

    public int getLastColumn() {
        return lastColumn;
    }
}
