/*
 * Describes a block of cells in a named document. It holds a sheet index and sheet name, a source
 * rectangle, a separate destination rectangle, a kind code and a public pending flag. The full
 * constructor fills the document name, the sheet index and the source corners. The destination,
 * the kind and the sheet name keep their defaults (0 or null) until their setters are called. No
 * setter checks that an end is at or after its start.
 */
package app.sheet.calc.table;

/**
 * DoorCellInfo of the sheet (app.sheet.calc.table).
 */
public class DoorCellInfo implements Cloneable {
    private String docName;
    /**
     * Public and mutable, so callers can change it directly without a setter.
     */
    public boolean pending;
    private int endCol;
    private int endRow;
    private int startCol;
    private int startRow;
    private int kind;
    private int destRow;
    private int destCol;
    private int destEndRow;
    private int destEndCol;
    private String sheetName;
    private int sheetIndex;

    public DoorCellInfo(String docName, int sheetIndex, int startRow, int startCol, int endRow, int endCol) {
        this.docName = docName;
        this.sheetIndex = sheetIndex;
        this.startRow = startRow;
        this.startCol = startCol;
        this.endRow = endRow;
        this.endCol = endCol;
    }

    public DoorCellInfo() {
    }

    /** A copy with the same fields. */
    @Override
    public Object clone() {
        try {
            // Object.clone copies every field; the two String fields are shared, which is harmless
            // because strings are immutable. Since the class implements Cloneable, this call does
            // not throw here.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    public int getEndCol() {
        return endCol;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getStartCol() {
        return startCol;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getKind() {
        return kind;
    }

    public void setStartRow(int p0) {
        this.startRow = p0;
    }

    public void setStartCol(int p0) {
        this.startCol = p0;
    }

    public void setEndRow(int p0) {
        this.endRow = p0;
    }

    public void setEndCol(int p0) {
        this.endCol = p0;
    }

    public void setKind(int p0) {
        this.kind = p0;
    }

    public void setDestRow(int p0) {
        this.destRow = p0;
    }

    public void setDestCol(int p0) {
        this.destCol = p0;
    }

    public int getDestRow() {
        return destRow;
    }

    public int getDestCol() {
        return destCol;
    }

    public int getDestEndRow() {
        return destEndRow;
    }

    public int getDestEndCol() {
        return destEndCol;
    }

    public void setSheetName(String p0) {
        this.sheetName = p0;
    }

    public void setSheetIndex(int p0) {
        this.sheetIndex = p0;
    }

    public String getSheetName() {
        return sheetName;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    /**
     * The destination end is set apart from destRow and destCol, so a caller moving the
     * destination must update both corners.
     */
    public void setDestEndRow(int p0) {
        this.destEndRow = p0;
    }

    public void setDestEndCol(int p0) {
        this.destEndCol = p0;
    }
}
