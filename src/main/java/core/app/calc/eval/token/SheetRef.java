package core.app.calc.eval.token;

import emo.doors.value.CellValue;

/**
 * Formula token for one cell on another sheet: the index of the external sheet reference, the
 * cell and whether its row and column are relative.
 */
public class SheetRef extends CellValue {

    public int externalIndex;
    public int row;
    public int col;
    public boolean rowRelative;
    public boolean colRelative;

    public SheetRef(int externalIndex, int row, int col, boolean rowRelative, boolean colRelative) {
        super((short) 58, false); // token code of a cell on another sheet (Excel ptgRef3d)
        this.externalIndex = externalIndex;
        this.row = row;
        this.col = col;
        this.rowRelative = rowRelative;
        this.colRelative = colRelative;
    }
}
