package core.app.calc.eval.token;

import emo.doors.value.CellValue;

/**
 * Formula token for a cell area on another sheet: the index of the external sheet reference,
 * the corners and whether each corner's row and column are relative.
 */
public class SheetArea extends CellValue {

    public int externalIndex;
    public int startRow;
    public int startCol;
    public int endRow;
    public int endCol;
    public boolean startRowRelative;
    public boolean startColRelative;
    public boolean endRowRelative;
    public boolean endColRelative;

    public SheetArea(int externalIndex, int startRow, int startCol, int endRow, int endCol,
            boolean startRowRelative, boolean startColRelative, boolean endRowRelative,
            boolean endColRelative) {
        super((short) 59, false); // token code of an area on another sheet (Excel ptgArea3d)
        this.externalIndex = externalIndex;
        this.startRow = startRow;
        this.startCol = startCol;
        this.endRow = endRow;
        this.endCol = endCol;
        this.startRowRelative = startRowRelative;
        this.startColRelative = startColRelative;
        this.endRowRelative = endRowRelative;
        this.endColRelative = endColRelative;
    }
}
