package app.sheet.formula.refs;

/**
 * A cell reference shown for a formula (for example when its references are highlighted).
 */
public class CellRefInfo {
    public int row;
    public int col;
    public boolean rowAbsolute;
    public boolean colAbsolute;
    /** True when the reference came from a defined name. */
    public boolean fromName;

    public CellRefInfo(int row, int col) {
        this.row = row;
        this.col = col;
    }

    public CellRefInfo(int row, short col) {
        this(row, (int) col);
    }

    /** 0 a cell, 1 a cell on another sheet; kinds above 1 are areas. */
    public int getKind() {
        return 0;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    @Override
    public String toString() {
        return (colAbsolute ? "$" : "") + columnName(col) + (rowAbsolute ? "$" : "") + (row + 1);
    }

    static String columnName(int col) {
        StringBuilder sb = new StringBuilder();
        for (int c = col + 1; c > 0; c = (c - 1) / 26) {
            sb.insert(0, (char) ('A' + (c - 1) % 26));
        }
        return sb.toString();
    }
}
