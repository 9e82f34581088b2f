package app.sheet.layout;

/**
 * Writes a block of cells as an R1C1 address relative to a cursor cell, for the tip shown while
 * a selection is dragged: R[1]C[-2] for one cell, R[1]C[-2]:R[3]C[0] for a block.
 */
public class AddressFormatter {

    private AddressFormatter() {
    }

    public static String format(int startRow, int startColumn, int rowCount, int colCount, int cursorRow, int cursorColumn) {
        int endRow = startRow + Math.max(1, rowCount) - 1;
        int endColumn = startColumn + Math.max(1, colCount) - 1;
        String first = cell(startRow - cursorRow, startColumn - cursorColumn);
        if (endRow == startRow && endColumn == startColumn) {
            return first;
        }
        return first + ":" + cell(endRow - cursorRow, endColumn - cursorColumn);
    }

    private static String cell(int dRow, int dCol) {
        return "R" + (dRow == 0 ? "" : "[" + dRow + "]") + "C" + (dCol == 0 ? "" : "[" + dCol + "]");
    }
}
