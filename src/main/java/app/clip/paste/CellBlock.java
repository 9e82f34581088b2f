package app.clip.paste;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.edit.paste.RegionData;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.system.AppContext;

import java.util.Vector;

/**
 * The block of cells a copy or cut takes from a sheet, as the paste code reads it: a
 * {@link RegionData} with its bounds also kept in the field names the paste code uses (row,
 * column, rowCount, columnCount, ...). The alias fields are set again each time the range is.
 */
public class CellBlock extends RegionData {

    private static final long serialVersionUID = 1L;

    // Alias fields; set by syncFields(), never by initializers (the super constructor sets them).
    public int row;
    public int col;
    public int column;
    public int rowCount;
    public int colCount;
    public int columnCount;
    public int columnSpan;
    public int usedRowCount;
    public int extRowCount;
    public int extColCount;
    public int visibleRowSpan;
    public int visibleColSpan;
    public int startColumn;
    public String bookName;
    public String sheetName;
    public String sourceName;
    public int sourceIndex;
    /** The merged ranges of the source sheet that meet the block. */
    public Vector mergeInfo;
    private boolean scaled;
    private Vector sourceSelection;

    public CellBlock() {
    }

    /** A block of the sheet's first cell, the anchor of objects copied from the sheet. */
    public CellBlock(Workbook book, SheetModel sheet) {
        this(book, sheet, 0, 0, 0, 0);
    }

    public CellBlock(Workbook book, SheetModel sheet, int startRow, int startCol, int endRow, int endCol) {
        super(book, sheet, startRow, startCol, endRow, endCol);
        syncFields();
    }

    /** A block on a sheet given as another sheet type; it is read as a SheetModel when it is one. */
    public CellBlock(Workbook book, Object sheet, int startRow, int startCol, int endRow, int endCol) {
        this(book, sheet instanceof SheetModel ? (SheetModel) sheet : null, startRow, startCol, endRow, endCol);
    }

    public CellBlock(AppContext context, Workbook book, SheetModel sheet, CellRange[][] ranges, boolean multi) {
        super(context, book, sheet, ranges, multi);
        syncFields();
    }

    private void syncFields() {
        row = startRow;
        col = startCol;
        column = startCol;
        rowCount = rowSpan;
        colCount = colSpan;
        columnCount = colSpan;
        columnSpan = colSpan;
        usedRowCount = rowSpan;
        extRowCount = rowSpan;
        extColCount = colSpan;
        visibleRowSpan = getVisibleRowSpan();
        visibleColSpan = getVisibleColSpan();
        startColumn = startCol;
        Workbook book = getSourceSheet();
        bookName = book == null ? null : book.getName();
        sourceName = bookName;
        sheetName = getSheetName();
        sourceIndex = sheetIndex;
        mergeInfo = new Vector();
        SheetModel sheet = getModel();
        Vector merged = sheet == null ? null : sheet.getMergedRanges();
        if (merged != null) {
            for (Object o : merged) {
                CellRange r = (CellRange) o;
                if (r.getEndRow() >= startRow && r.getStartRow() <= getEndRow()
                        && r.getEndColumn() >= startCol && r.getStartColumn() <= getEndColumn()) {
                    mergeInfo.add(r);
                }
            }
        }
    }

    /** True when the copy spans more than one sheet. */
    public boolean isAcrossSheets() {
        return isMultiSheet();
    }

    /** True when a multi-sheet copy pastes into the sheets that match the target's position. */
    public boolean followsTargetSheet() {
        return isMultiSheet();
    }

    /** True when the block holds several ranges copied together (the grid of a multi-range copy). */
    public boolean isMultiArea() {
        return countAreas() > 1;
    }

    /** The number of ranges of a multi-range block. */
    public int getAreaCount() {
        return countAreas();
    }

    private int countAreas() {
        int n = 0;
        for (CellRange[] line : getBlocks()) {
            if (line != null) {
                n += line.length;
            }
        }
        return n;
    }

    /** True when the block is not tied to a position (a placeholder of objects only). */
    public boolean isFreePosition() {
        return isPlaceholder();
    }

    /** The source ranges laid out as a grid (rows of ranges), a 1x1 grid for a single range. */
    public CellRange[][] getBlocks() {
        CellRange[][] grid = getSourceRanges();
        if (grid != null) {
            return grid;
        }
        CellRange[] ranges = getRanges();
        return ranges == null ? new CellRange[0][] : new CellRange[][] {ranges};
    }

    public CellRange[][] getAreaGrid() {
        return getBlocks();
    }

    /** Where the copy came from, as the share and paste notices send it. */
    public String getSourceInfo() {
        return toKeyString();
    }

    public void setSourceSelection(Vector selection) {
        this.sourceSelection = selection;
    }

    public Vector getSourceSelection() {
        return sourceSelection;
    }

    public boolean overlaps(CellBlock other) {
        return super.overlaps(other);
    }

    @Override
    public void initRange(Workbook book, SheetModel sheet, int startRow, int startCol, int endRow, int endCol,
            boolean scan) {
        super.initRange(book, sheet, startRow, startCol, endRow, endCol, scan);
        syncFields();
    }

    public Workbook getWorkbook() {
        return getSourceSheet();
    }

    public SheetModel getSheetModel() {
        return getModel();
    }

    public int getSheetPosition() {
        return sheetIndex;
    }

    /** The name of the spreadsheet document (the book) the block is in, as the paste code names it. */
    public String getSheetName() {
        Workbook book = getSourceSheet();
        return book != null ? book.getName() : sheetId;
    }

    public String getBookTitle() {
        return bookName;
    }

    public int getFirstRow() {
        return startRow;
    }

    public int getFirstCol() {
        return startCol;
    }

    public int getStartColumn() {
        return startCol;
    }

    public int getEndRow() {
        return startRow + rowSpan - 1;
    }

    public int getEndColumn() {
        return startCol + colSpan - 1;
    }

    public boolean isScaled() {
        return scaled;
    }

    public void setScaled(boolean scaled) {
        this.scaled = scaled;
    }

    @Override
    public void setCacheState(int state) {
        super.setCacheState(state);
    }

    @Override
    public boolean isMultiSheet() {
        return super.isMultiSheet();
    }

    @Override
    public int[] getRowKeys() {
        return super.getRowKeys();
    }

    @Override
    public int[] getColKeys() {
        return super.getColKeys();
    }

    /** True when the block is locked (public here, as the assistant interface needs it). */
    @Override
    public boolean isLocked() {
        return super.isLocked();
    }

    /** True when the block's cells are locked against pasting a list into them. */
    public boolean isListRestricted() {
        return isLocked();
    }

    @Override
    public String validateFlagsInternal(byte flags, boolean forCopy) {
        return super.validateFlagsInternal(flags, forCopy);
    }

    /** Checks this block as the source of a copy ("CORRECT" or the message key of the problem). */
    public String checkSource(byte flags, boolean forCopy) {
        return validateFlagsInternal(flags, forCopy);
    }

    /** Checks this block as the target of a paste from the given source. */
    public String checkTarget(CellBlock source, byte flags) {
        return validateAgainst(source, flags);
    }

    /** The cells of the block's visible area, row by row (nulls left out). */
    public Vector getCachedCells() {
        Vector cells = new Vector();
        SheetModel sheet = getModel();
        if (sheet == null || !hasCachedCells()) {
            return cells;
        }
        for (int r = 0; r < visibleRowSpan; r++) {
            for (int c = 0; c < visibleColSpan; c++) {
                CellData cell = sheet.getCell(startRow + r, startCol + c);
                if (cell != null) {
                    cells.add(cell);
                }
            }
        }
        return cells;
    }

    /** Checks the block as a paste target ("CORRECT" or the message key of the problem). */
    public String validate(byte flags) {
        return validateFlags(flags);
    }

    /** Assistant.check: the block as a paste target ("CORRECT" or the message key of the problem). */
    public String check(byte flags) {
        return validate(flags);
    }

    /** Assistant.getTargetSheet: the sheet the block is on. */
    public SheetModel getTargetSheet() {
        return getModel();
    }

    /** Assistant.getPath: the file of the block's book, or its name while it has no file. */
    public String getPath() {
        Workbook book = getWorkbook();
        if (book == null) {
            return "";
        }
        String path = book.getFilePath();
        return path != null ? path : book.getName();
    }

    public int getRow() {
        return startRow;
    }

    public int getCol() {
        return startCol;
    }

    public int getColumn() {
        return startCol;
    }

    public int getRowCount() {
        return rowSpan;
    }

    public int getColumnCount() {
        return colSpan;
    }

    public int getColCount() {
        return colSpan;
    }

    /** The columns of the block in use (its column span). */
    public int getUsedColumnCount() {
        return colSpan;
    }

    /** The rows the block spans. */
    public int getRowExtent() {
        return rowSpan;
    }

    /** The columns the block spans. */
    public int getColumnExtent() {
        return colSpan;
    }

    public Workbook getBook() {
        return getSourceSheet();
    }

    public String getSourceName() {
        return sourceName;
    }

    public int getSourceIndex() {
        return sourceIndex;
    }

    /** True when the block takes whole sheets (all rows and columns). */
    public boolean isWholeSheet() {
        return isFullSheet();
    }

    public boolean isEntireSheet() {
        return isFullSheet();
    }

    /** The cell at row, col of the block (offsets from its first cell), read from binder when given. */
    public CellData getSourceCell(Object binder, int row, int col) {
        return getCell(binder instanceof emo.doors.DocumentModel ? (emo.doors.DocumentModel) binder : null, row, col);
    }

    /** The cell at row, col of the block, as the assistant interface asks for it (getCellAt too: the paste's style copy). */
    public CellData getCell(Object binder, int row, int col) {
        return getSourceCell(binder, row, col);
    }

    public CellData getCellAt(Object binder, int row, int col) {
        return getSourceCell(binder, row, col);
    }

    /** The block as text for the share log: its key string. */
    public String toRecordString() {
        return toKeyString();
    }
}
