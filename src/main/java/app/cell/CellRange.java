package app.cell;

import app.model.sheet.SheetModel;

/**
 * A rectangle of cells used by the advanced filter: its columns left..right and rows
 * top..bottom (inclusive, 0-based), and the sheet it lies on. An empty range has all bounds -1.
 * The constructor takes start column, end column, start row, end row.
 */
public class CellRange {

    public int top = -1;
    public int left = -1;
    public int bottom = -1;
    public int right = -1;
    // the same bounds under the names other callers read
    public int startRow = -1;
    public int endRow = -1;
    public int startColumn = -1;
    public int endColumn = -1;
    private SheetModel sheet;

    public CellRange() {
    }

    public CellRange(int startCol, int endCol, int startRow, int endRow) {
        setBounds(startRow, startCol, endRow, endCol);
    }

    public void setBounds(int startRow, int startCol, int endRow, int endCol) {
        this.top = this.startRow = startRow;
        this.left = this.startColumn = startCol;
        this.bottom = this.endRow = endRow;
        this.right = this.endColumn = endCol;
    }

    public boolean isEmpty() {
        return top < 0 || left < 0 || bottom < 0 || right < 0;
    }

    public int getTop() {
        return top;
    }

    public int getLeft() {
        return left;
    }

    public int getBottom() {
        return bottom;
    }

    public int getRight() {
        return right;
    }

    public int getStartRow() {
        return top;
    }

    public int getEndRow() {
        return bottom;
    }

    public int getStartColumn() {
        return left;
    }

    public int getEndColumn() {
        return right;
    }

    public SheetModel getSheet() {
        return sheet;
    }

    public void setSheet(SheetModel sheet) {
        this.sheet = sheet;
    }

    /** The range as an absolute reference, e.g. {@code $A$1:$C$9}; empty text for an empty range. */
    public String toText(SheetModel sheet) {
        if (isEmpty()) {
            return "";
        }
        String first = "$" + columnName(left) + "$" + (top + 1);
        if (top == bottom && left == right) {
            return first;
        }
        return first + ":$" + columnName(right) + "$" + (bottom + 1);
    }

    /** The range as a reference qualified with the sheet name when it lies on another sheet. */
    public String toReference(SheetModel current) {
        String text = toText(current);
        if (text.length() == 0 || sheet == null || sheet == current) {
            return text;
        }
        return "'" + sheet.getName().replace("'", "''") + "'!" + text;
    }

    /** Column letters of a 0-based column index: 0 is A, 26 is AA. */
    public static String columnName(int col) {
        StringBuilder sb = new StringBuilder();
        for (int c = col + 1; c > 0; c = (c - 1) / 26) {
            sb.insert(0, (char) ('A' + (c - 1) % 26));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return toText(null);
    }
}
