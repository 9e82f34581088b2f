package app.sheet.formula.parse.tokens;

import emo.doors.value.CellValue;

/**
 * A range reference token of a formula, such as A1:B3. The range token classes form one
 * chain, so a range token can be read under each of the names the callers use.
 */
public class AreaRef extends CellValue {
    public int firstRow;
    public short firstCol;
    public int lastRow;
    public short lastCol;
    public boolean firstRowRelative;
    public boolean firstColRelative;
    public boolean lastRowRelative;
    public boolean lastColRelative;

    protected AreaRef(short type, int firstRow, int firstCol, int lastRow, int lastCol, boolean firstRowRelative,
            boolean firstColRelative, boolean lastRowRelative, boolean lastColRelative) {
        super(type, false);
        this.firstRow = Math.min(firstRow, lastRow);
        this.lastRow = Math.max(firstRow, lastRow);
        this.firstCol = (short) Math.min(firstCol, lastCol);
        this.lastCol = (short) Math.max(firstCol, lastCol);
        this.firstRowRelative = firstRowRelative;
        this.firstColRelative = firstColRelative;
        this.lastRowRelative = lastRowRelative;
        this.lastColRelative = lastColRelative;
    }

    public int getRowCount() {
        return lastRow - firstRow + 1;
    }

    public int getColumnCount() {
        return lastCol - firstCol + 1;
    }

    public boolean contains(int row, int col) {
        return row >= firstRow && row <= lastRow && col >= firstCol && col <= lastCol;
    }
}
