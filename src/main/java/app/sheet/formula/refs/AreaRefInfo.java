package app.sheet.formula.refs;

/**
 * AreaRefInfo of the sheet (app.sheet.formula.refs).
 */
public class AreaRefInfo {
    private int lastCol;
    private int lastRow;
    private int col;
    private int row;
    public boolean lastRowAbsolute;
    public boolean lastColAbsolute;
    public boolean rowAbsolute;
    public boolean colAbsolute;
    public boolean fromName;
    private int kind;

    public AreaRefInfo(int row, int col, int lastRow, int lastCol) {
        this.row = row;
        this.col = col;
        this.lastRow = lastRow;
        this.lastCol = lastCol;
    }

    public AreaRefInfo() {
    }

    public int getKind() {
        return kind;
    }
}
