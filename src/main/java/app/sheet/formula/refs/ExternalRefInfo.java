package app.sheet.formula.refs;

/**
 * A reference into another workbook.
 */
public class ExternalRefInfo extends AreaRefInfo {
    /** Index of the book entry in the workbook reference table. */
    private final int refIndex;

    public ExternalRefInfo(int refIndex, int row, short col, int lastRow, short lastCol) {
        super(row, col, lastRow, lastCol);
        this.refIndex = refIndex;
    }

    public ExternalRefInfo(int refIndex, int row, int col, int lastRow, int lastCol) {
        super(row, col, lastRow, lastCol);
        this.refIndex = refIndex;
    }

    @Override
    public int getKind() {
        return 5;
    }

    public int getRefIndex() {
        return refIndex;
    }
}
