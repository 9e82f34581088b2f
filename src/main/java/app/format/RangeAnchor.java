package app.format;

/**
 * Class range anchor used by the sheet program.
 */
public class RangeAnchor {
    int rowIndex;
    int colIndex;

    public int getRowIndex() {
        return rowIndex;
    }

    public int getColIndex() {
        return colIndex;
    }
}
