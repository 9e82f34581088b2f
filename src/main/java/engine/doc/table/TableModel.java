package engine.doc.table;

import java.util.HashMap;
import java.util.Map;

/**
 * Model of a table in a text document: its size, the formats stored for blocks of cells and the
 * selected block. Rows span all columns; this model has no merged cells.
 */
public class TableModel {

    private int rowCount;
    private final int columnCount;
    private final Map<String, CellFormat> formats = new HashMap<String, CellFormat>();
    private final int[] selection = { -1, -1, -1, -1 };

    public TableModel(int rowCount, int columnCount) {
        this.rowCount = rowCount;
        this.columnCount = columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /** The whole row, or null when row is outside the table. */
    public CellRange getRowRange(int row) {
        if (row < 0 || row >= rowCount) {
            return null;
        }
        return new CellRange(row, 0, row, columnCount - 1);
    }

    /**
     * Inserts one row below the block when below is true, above it otherwise, and returns the new
     * row.
     */
    public CellRange insertRow(boolean below, int startRow, int startColumn, int endRow, int endColumn) {
        int at = below ? endRow + 1 : startRow;
        if (at < 0 || at > rowCount) {
            return null;
        }
        rowCount++;
        return getRowRange(at);
    }

    /** Removes rows startRow to endRow. */
    public void deleteRows(int startRow, int endRow) {
        int first = Math.max(0, startRow);
        int last = Math.min(rowCount - 1, endRow);
        if (last >= first) {
            rowCount -= last - first + 1;
        }
    }

    public void select(int startRow, int startColumn, int endRow, int endColumn) {
        selection[0] = startRow;
        selection[1] = startColumn;
        selection[2] = endRow;
        selection[3] = endColumn;
    }

    /** The selected block as start row, start column, end row, end column; -1 when none. */
    public int[] getSelection() {
        return selection.clone();
    }

    private static String key(int startRow, int startColumn, int endRow, int endColumn) {
        return startRow + ":" + startColumn + ":" + endRow + ":" + endColumn;
    }

    /** A copy of the format stored for the block, or a new empty format. */
    public CellFormat getCellFormat(int startRow, int startColumn, int endRow, int endColumn) {
        CellFormat format = formats.get(key(startRow, startColumn, endRow, endColumn));
        return format == null ? new CellFormat() : format.clone();
    }

    public void setCellFormat(int startRow, int startColumn, int endRow, int endColumn, CellFormat format) {
        formats.put(key(startRow, startColumn, endRow, endColumn), format.clone());
    }

    /**
     * Gives rows startRow to endRow the average of their heights; with exact set the rows keep
     * that height exactly.
     */
    public void averageRowHeight(boolean exact, int startRow, int startColumn, int endRow, int endColumn) {
        CellFormat format = getCellFormat(startRow, startColumn, endRow, endColumn);
        int count = endRow - startRow + 1;
        if (count <= 0) {
            return;
        }
        float total = 0;
        for (int r = startRow; r <= endRow; r++) {
            total += format.getRow(r).height;
        }
        for (int r = startRow; r <= endRow; r++) {
            format.setRowHeight(total / count, r);
            format.setExactRowHeight(exact, r);
        }
        setCellFormat(startRow, startColumn, endRow, endColumn, format);
    }
}
