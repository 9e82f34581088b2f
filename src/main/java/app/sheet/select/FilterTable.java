package app.sheet.select;

import app.sheet.edit.criteria.FilterRange;

import java.util.ArrayList;
import java.util.List;

/**
 * The ranges selected with the mouse or typed in on a sheet view: a range being dragged (start and
 * end corner), whole rows or columns, and the ranges finished before it.
 */
public class FilterTable {
    /** Last row and column index of a sheet. */
    public static final int MAX_ROW = 1048575;
    public static final int MAX_COLUMN = 16383;

    private final List<FilterRange> ranges = new ArrayList<>();
    private int startRow = -1;
    private int startColumn = -1;
    private int endRow = -1;
    private int endColumn = -1;
    private boolean selecting;

    public FilterTable() {
    }

    /** Starts a range at a corner. */
    public void setStart(int row, int column) {
        startRow = row;
        startColumn = column;
        endRow = row;
        endColumn = column;
        selecting = true;
    }

    /** Moves the other corner of the range being selected. */
    public void setEnd(int row, int column) {
        endRow = row;
        endColumn = column;
        if (startRow < 0) {
            startRow = row;
            startColumn = column;
        }
        selecting = true;
    }

    /** Adds a whole row (isRow) or a whole column to the selection. */
    public void selectLine(int index, boolean isRow) {
        if (isRow) {
            ranges.add(new FilterRange(index, 0, index, MAX_COLUMN));
        } else {
            ranges.add(new FilterRange(0, index, MAX_ROW, index));
        }
    }

    /** Adds the range from column col1, row row1 to column col2, row row2. */
    public void selectRange(int col1, int row1, int col2, int row2) {
        ranges.add(new FilterRange(Math.min(row1, row2), Math.min(col1, col2), Math.max(row1, row2), Math.max(col1, col2)));
    }

    /** The selected ranges, the one being dragged last. */
    public FilterRange[] getRanges() {
        List<FilterRange> all = new ArrayList<>(ranges);
        if (selecting && startRow >= 0) {
            all.add(new FilterRange(Math.min(startRow, endRow), Math.min(startColumn, endColumn),
                    Math.max(startRow, endRow), Math.max(startColumn, endColumn)));
        }
        return all.toArray(new FilterRange[0]);
    }

    public void clearSelection() {
        ranges.clear();
        startRow = startColumn = endRow = endColumn = -1;
        selecting = false;
    }

    public boolean isSelecting() {
        return selecting;
    }

    /** The file name patterns of an open dialog kind: spreadsheets (0), text (1) or all files. */
    public static String[] forDialogType(int dialogKind) {
        switch (dialogKind) {
            case 0:
                return new String[] {"*.xls", "*.xlsx", "*.csv"};
            case 1:
                return new String[] {"*.txt", "*.csv"};
            default:
                return new String[] {"*.*"};
        }
    }
}
