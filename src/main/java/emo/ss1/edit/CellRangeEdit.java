package emo.ss1.edit;

import app.model.sheet.SheetModel;
import emo.doors.CellData;
import emo.doors.undo.Change;

/**
 * Undo record for the cells of a block. It is made before the block changes and keeps the
 * cells as they were; undo keeps the cells as they are then and puts the old ones back, redo
 * puts the kept new ones back. A negative start counts from 0; when both bounds of rows (or of
 * columns) are negative the record covers all used rows (or columns) of the sheet.
 */
public class CellRangeEdit extends Change {
    protected SheetModel sheet;
    protected int startRow;
    protected int startColumn;
    protected int endRow;
    protected int endColumn;
    protected int mode;
    private Object[][] before;
    private Object[][] after;
    /** The own styles of whole rows or columns the record covers (null when it covers a block). */
    private int[] linesBefore;
    private int[] linesAfter;
    private boolean wholeColumns;
    private boolean wholeRows;
    /** A negative start row (column) takes in the columns' (rows') own styles, their header cell at -1. */
    private boolean columnLines;
    private boolean rowLines;

    public CellRangeEdit(SheetModel sheet, int startRow, int startColumn, int endRow, int endColumn) {
        this(sheet, startRow, startColumn, endRow, endColumn, 0);
    }

    public CellRangeEdit(SheetModel sheet, int startRow, int startColumn, int endRow, int endColumn, int mode) {
        this.sheet = sheet;
        this.mode = mode;
        wholeColumns = startRow < 0 && endRow < 0;
        wholeRows = startColumn < 0 && endColumn < 0;
        columnLines = wholeColumns || startRow < 0 && !wholeRows;
        rowLines = startColumn < 0;
        this.startRow = Math.max(0, Math.min(startRow, endRow));
        this.startColumn = Math.max(0, Math.min(startColumn, endColumn));
        this.endRow = Math.max(startRow, endRow);
        this.endColumn = Math.max(startColumn, endColumn);
        if (sheet != null && wholeColumns) {
            this.endRow = sheet.getRowCount() - 1;
        }
        if (sheet != null && wholeRows) {
            this.endColumn = sheet.getColumnCount() - 1;
        }
        this.before = capture();
        this.linesBefore = captureLines();
    }

    public CellRangeEdit(SheetModel sheet, int startRow, int startColumn, int endRow, int endColumn,
            boolean values, boolean styles) {
        this(sheet, startRow, startColumn, endRow, endColumn, (values ? 1 : 0) | (styles ? 2 : 0));
    }

    /** For callers that hold the sheet under another type: only a sheet model is recorded. */
    public CellRangeEdit(Object sheet, int startRow, int startColumn, int endRow, int endColumn) {
        this(sheet instanceof SheetModel ? (SheetModel) sheet : null, startRow, startColumn, endRow, endColumn, 0);
    }

    public CellRangeEdit(Object sheet, int startRow, int startColumn, int endRow, int endColumn,
            boolean values, boolean styles) {
        this(sheet instanceof SheetModel ? (SheetModel) sheet : null, startRow, startColumn, endRow, endColumn,
                values, styles);
    }

    /** Copies the cells of the block as they are now. */
    protected Object[][] capture() {
        if (sheet == null || endRow < startRow || endColumn < startColumn) {
            return new Object[0][0];
        }
        Object[][] cells = new Object[endRow - startRow + 1][endColumn - startColumn + 1];
        for (int r = startRow; r <= endRow; r++) {
            for (int c = startColumn; c <= endColumn; c++) {
                // A copy: the sheet changes its cell objects in place (PivotContainer.setCellValue).
                CellData cell = sheet.getCell(r, c);
                Object kept = cell == null ? null : cell.copy();
                // the cell's hyperlink (kept by the sheet by position) is kept with it
                Object link = sheet.getHyperlink(r, c);
                cells[r - startRow][c - startColumn] = link == null ? kept : new Object[] {kept, link};
            }
        }
        return cells;
    }

    /** Keeps the own styles of the columns, or else rows, whose header cell (-1) the record covers. */
    private int[] captureLines() {
        if (sheet == null || !columnLines && !rowLines) {
            return null;
        }
        int first = columnLines ? startColumn : startRow;
        int[] keys = new int[(columnLines ? endColumn : endRow) - first + 1];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = columnLines ? sheet.getColumnStyleKey(first + i) : sheet.getRowStyleKey(first + i);
        }
        return keys;
    }

    private void restoreLines(int[] keys) {
        for (int i = 0; sheet != null && keys != null && i < keys.length; i++) {
            if (columnLines) {
                sheet.setColumnStyleKey(startColumn + i, keys[i], 2);
            } else {
                sheet.setRowStyleKey(startRow + i, keys[i], 2);
            }
        }
    }

    /** Writes cells kept by {@link #capture()} back into the block. */
    protected void restore(Object[][] cells) {
        if (sheet == null || cells == null) {
            return;
        }
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < cells[r].length; c++) {
                Object link = cells[r][c] instanceof Object[] ? ((Object[]) cells[r][c])[1] : null;
                sheet.setCell(startRow + r, startColumn + c, (CellData) (link == null ? cells[r][c] : ((Object[]) cells[r][c])[0]));
                if (sheet.getHyperlink(startRow + r, startColumn + c) != link) {
                    sheet.setHyperlink(startRow + r, startColumn + c, (app.ss.util.mark.LineBreakMark) link, 1);
                }
            }
        }
        // the formulas reading the block compute again, as after a typed entry
        if (sheet.getWorkbook() instanceof emo.sheet.SheetTable && cells.length > 0) {
            app.sheet.recalc.RecalcEngine.recalcRange(sheet.getWorkbook(), sheet, startRow, startColumn, endRow, endColumn);
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        after = capture();
        linesAfter = captureLines();
        restoreLines(linesBefore);
        restore(before);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        restoreLines(linesAfter);
        restore(after);
        return true;
    }

    public SheetModel getSheet() {
        return sheet;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getEndColumn() {
        return endColumn;
    }

    @Override
    public void dispose() {
        super.dispose();
        before = null;
        after = null;
        linesBefore = null;
        linesAfter = null;
        sheet = null;
    }
}
