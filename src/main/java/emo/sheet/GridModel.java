package emo.sheet;

import app.model.sheet.SheetModel;
import emo.doors.CellData;
import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * The cells of a sheet as a sparse grid: each cell that holds something is kept under its row
 * and column, in row order then column order. Counts and bounds (last row, last column, first
 * and last cell of a row) are computed from the cells held. Row header colours are kept too.
 */
public class GridModel {
    private final SheetModel sheet;
    private final TreeMap<Long, Object> cells = new TreeMap<>();
    private final Map<Integer, Color> rowHeaderColors = new HashMap<>();
    private app.model.sheet.SheetModel view;

    public GridModel(SheetModel sheet) {
        this.sheet = sheet;
    }

    public GridModel(PivotContainer sheet) {
        this((SheetModel) sheet);
    }

    private static long key(int row, int column) {
        return ((long) row << 32) | (column & 0xffffffffL);
    }

    private static int rowOf(long key) {
        return (int) (key >> 32);
    }

    private static int columnOf(long key) {
        return (int) key;
    }

    private NavigableMap<Long, Object> row(int row) {
        return cells.subMap(key(row, 0), true, key(row, Integer.MAX_VALUE), true);
    }

    public SheetModel getSheet() {
        return sheet;
    }

    public app.model.sheet.SheetModel getView() {
        return view;
    }

    public void setView(app.model.sheet.SheetModel view) {
        this.view = view;
    }

    public Object getCell(int row, int column) {
        return cells.get(key(row, column));
    }

    /** The cell at (row, column) counted from 1, as the grid's callers count (row and column 0 hold the entries of whole columns and rows). */
    public Object getCellAt(int row, int column) {
        return getCell(row - 1, column - 1);
    }

    public Object getCellData(int row, int column) {
        return getCell(row, column);
    }

    public Object getValueAt(int row, int column) {
        return getCell(row, column);
    }

    /** The object the cell holds, or null when it is empty. */
    public Object getCellObject(int row, int column) {
        return cells.get(key(row, column));
    }

    /** Puts a cell; null empties it. */
    public void setCell(int row, int column, Object cell) {
        if (cell == null) {
            cells.remove(key(row, column));
        } else {
            cells.put(key(row, column), cell);
        }
    }

    public void setCell(int row, int column, CellData cell, int flags) {
        setCell(row, column, cell);
    }

    public void setCellAt(int row, int column, Object cell) {
        setCellAt(row, column, cell, 0);
    }

    /** Puts the cell at (row, column) counted from 1; a sheet's grid puts it into the sheet too. */
    public void setCellAt(int row, int column, Object cell, int flags) {
        setCell(row - 1, column - 1, cell);
        if (sheet instanceof PivotContainer && row > 0 && column > 0) {
            ((PivotContainer) sheet).setCell(row - 1, column - 1, (CellData) cell);
        }
    }

    public void setCellData(int row, int column, Object cell, int flags) {
        setCell(row, column, cell);
    }

    public void replaceCell(int row, int column, CellData cell) {
        setCell(row, column, cell);
    }

    public void putCell(int row, int column, Object cell) {
        setCell(row, column, cell);
    }

    /** Sets the cells of a row from column 0 on; null entries empty their cells. */
    public void setRowCells(int row, CellData[] rowCells) {
        row(row).clear();
        for (int c = 0; rowCells != null && c < rowCells.length; c++) {
            setCell(row, c, rowCells[c]);
        }
    }

    /** Number of cells that hold something in a row. */
    public int getCellCount(int row) {
        return row(row).size();
    }

    /** Column index of the first cell of a row, or -1 when the row is empty. */
    public int getRowStart(int row) {
        NavigableMap<Long, Object> r = row(row);
        return r.isEmpty() ? -1 : columnOf(r.firstKey());
    }

    /** Column index of the last cell of a row counted from 1 (as setCellAt), or -1 when the row is empty. */
    public int getRowEnd(int row) {
        NavigableMap<Long, Object> r = row(row - 1);
        return r.isEmpty() ? -1 : columnOf(r.lastKey()) + 1;
    }

    /** Columns a row uses: the last column index plus one. */
    public int getColumnCount(int row) {
        NavigableMap<Long, Object> r = row(row);
        return r.isEmpty() ? 0 : columnOf(r.lastKey()) + 1;
    }

    public int getLastRow() {
        return cells.isEmpty() ? -1 : rowOf(cells.lastKey());
    }

    public int getRowCount() {
        return getLastRow() + 1;
    }

    public int getLastCol() {
        int last = -1;
        for (long k : cells.keySet()) {
            last = Math.max(last, columnOf(k));
        }
        return last;
    }

    public int getColumnCount() {
        return getLastCol() + 1;
    }

    /** Number of rows that hold at least one cell. */
    public int getRowTotal() {
        return (int) cells.keySet().stream().map(GridModel::rowOf).distinct().count();
    }

    public void setRowHeaderColor(int row, Color color, int flags) {
        if (color == null) {
            rowHeaderColors.remove(row);
        } else {
            rowHeaderColors.put(row, color);
        }
    }

    public Color getRowHeaderColor(int row) {
        return rowHeaderColors.get(row);
    }

    /** A grid holding the same cells and colours, for a copy of the sheet. */
    public GridModel copy() {
        GridModel copy = new GridModel(sheet);
        copy.cells.putAll(cells);
        copy.rowHeaderColors.putAll(rowHeaderColors);
        copy.view = view;
        return copy;
    }
}
