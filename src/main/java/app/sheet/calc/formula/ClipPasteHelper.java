package app.sheet.calc.formula;

/**
 * ClipPasteHelper of the sheet (app.sheet.calc.formula).
 */
public class ClipPasteHelper {
    private int col;
    private int row;
    private Object p1;
    private Object p0;

    public ClipPasteHelper(Object p0, Object p1, int row, int col) {
        this.p0 = p0;
        this.p1 = p1;
        this.row = row;
        this.col = col;
    }
}
