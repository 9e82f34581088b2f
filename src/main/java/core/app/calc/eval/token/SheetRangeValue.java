package core.app.calc.eval.token;

import emo.doors.value.CellValue;

/**
 * Formula token for a cell area on the formula's own sheet: the corners and whether each
 * corner's row and column are relative.
 */
public class SheetRangeValue extends CellValue {

    public final int startRow;
    public final int startCol;
    public final int endRow;
    public final int endCol;
    public final boolean startRowRelative;
    public final boolean startColRelative;
    public final boolean endRowRelative;
    public final boolean endColRelative;

    public SheetRangeValue(int startRow, int startCol, int endRow, int endCol,
            boolean startRowRelative, boolean startColRelative, boolean endRowRelative,
            boolean endColRelative) {
        super((short) 37, false); // token code of an area of the formula's own sheet (Excel ptgArea)
        this.startRow = startRow;
        this.startCol = startCol;
        this.endRow = endRow;
        this.endCol = endCol;
        this.startRowRelative = startRowRelative;
        this.startColRelative = startColRelative;
        this.endRowRelative = endRowRelative;
        this.endColRelative = endColRelative;
    }

    public boolean contains(int row, int col) {
        return row >= startRow && row <= endRow && col >= startCol && col <= endCol;
    }
}
