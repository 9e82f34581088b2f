package app.core.sheet;

import app.model.sheet.Workbook;
import emo.doors.CellRange;

/**
 * Range clip.
 */
public class RangeClip {

    private Sheet sheet;
    private Workbook workbook;
    private boolean rangeCopy;
    private boolean directText;
    private int textRows;
    private int textCols;
    private int textStartRow;
    private int textStartCol;
    private CellRange[] ranges;
    private int rowCount;
    private int colCount;
    private String layoutKey;

    public Sheet getSheet() {
        return sheet;
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    public boolean isRangeCopy() {
        return rangeCopy;
    }

    public boolean isDirectText() {
        return directText;
    }

    public int getTextRows() {
        return textRows;
    }

    public int getTextCols() {
        return textCols;
    }

    public int getTextStartRow() {
        return textStartRow;
    }

    public int getTextStartCol() {
        return textStartCol;
    }

    public CellRange[] getRanges() {
        return ranges;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColCount() {
        return colCount;
    }

    public String getLayoutKey() {
        return layoutKey;
    }
}
