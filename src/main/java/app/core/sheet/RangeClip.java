package app.core.sheet;

import app.clip.paste.CellBlock;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.CellData;

/**
 * A copied block of cells as the clipboard text code reads it: the cell block, whether it is a
 * copy of a range (not a cut), and the part of it that is copied as plain text (its start and
 * size). Its cells are read from the sheet it was copied from.
 */
public class RangeClip extends CellBlock {

    private static final long serialVersionUID = 1L;

    private boolean rangeCopy = true;
    private boolean directText;
    private int textStartRow;
    private int textStartCol;
    private int textRows;
    private int textCols;
    private String layoutKey;

    public RangeClip() {
    }

    public RangeClip(Workbook book, SheetModel sheet, int startRow, int startCol, int endRow, int endCol) {
        super(book, sheet, startRow, startCol, endRow, endCol);
        setText(startRow, startCol, endRow - startRow + 1, endCol - startCol + 1);
    }

    /** Marks the part copied as plain text. */
    public void setText(int startRow, int startCol, int rows, int cols) {
        this.directText = true;
        this.textStartRow = startRow;
        this.textStartCol = startCol;
        this.textRows = rows;
        this.textCols = cols;
    }

    @Override
    public SheetModel getSheet() {
        return getModel();
    }

    public boolean isRangeCopy() {
        return rangeCopy;
    }

    public void setRangeCopy(boolean rangeCopy) {
        this.rangeCopy = rangeCopy;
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

    @Override
    public int getRowCount() {
        return rowSpan;
    }

    @Override
    public int getColCount() {
        return colSpan;
    }

    /** The key of the copied row and column layout. */
    public String getLayoutKey() {
        return layoutKey != null ? layoutKey : toKeyString();
    }

    public void setLayoutKey(String layoutKey) {
        this.layoutKey = layoutKey;
    }

    /** The cell at (row, col) of the text part, read from the source sheet. */
    @Override
    public CellEntry getCell(Object binder, int row, int col) {
        SheetModel sheet = getModel();
        CellData cell = sheet == null ? null : sheet.getCell(textStartRow + row, textStartCol + col);
        return cell == null ? null : new CellEntry(cell);
    }

    @Override
    public CellEntry getCell(emo.doors.DocumentModel binder, int row, int col) {
        return getCell((Object) binder, row, col);
    }
}
