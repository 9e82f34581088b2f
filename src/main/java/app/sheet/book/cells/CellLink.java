package app.sheet.book.cells;

/**
 * CellLink of the sheet (app.sheet.book.cells).
 */
public class CellLink {
    private int p3;
    private int p2;
    private Object p1;
    private Object p0;

    public CellLink(Object p0, Object p1, int p2, int p3) {
        this.p0 = p0;
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
    }
}
