package app.sheet.formula;

/**
 * CellStyleEntry of the sheet (app.sheet.formula).
 */
public class CellStyleEntry {
    private int p4;
    private int p3;
    private int p2;
    private int p1;
    private int p0;
    public Object createViewFor;
    private int endRow;
    private int startRow;
    private int startColumn;
    private int endColumn;
    private int type;

    public CellStyleEntry(int p0, int p1, int p2, int p3, int p4) {
        this.p0 = p0;
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
        this.p4 = p4;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getEndColumn() {
        return endColumn;
    }

    public int getType() {
        return type;
    }

    public Object entrySet() {
        // GEN
        return null;
    }

    public void add(Object p0) {
        // GEN
        
    }

    public Object size() {
        // GEN
        return null;
    }

    public int[] get(int p0) {
        // GEN
        return null;
    }
}
