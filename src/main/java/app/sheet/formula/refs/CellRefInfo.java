package app.sheet.formula.refs;

/**
 * CellRefInfo of the sheet (app.sheet.formula.refs).
 */
public class CellRefInfo extends AreaRefInfo {
    private int col;
    private int row;
    public boolean rowAbsolute;
    public boolean colAbsolute;
    public boolean fromName;
    public boolean lastRowAbsolute;
    public boolean lastColAbsolute;
    private int kind;

    public CellRefInfo(int row, int col) {
        this.row = row;
        this.col = col;
    }

    public int getKind() {
        return kind;
    }
}
