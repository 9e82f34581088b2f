package app.sheet.layout;

/**
 * Writes cell ranges as the text of a reference, for the source boxes of the fill and
 * consolidate dialogs.
 */
public final class ClipPasteHelper {

    private ClipPasteHelper() {
    }

    /** Letters of a 0-based column: 0 gives A, 27 gives AB. */
    static String columnName(int col) {
        StringBuilder sb = new StringBuilder();
        for (int c = col + 1; c > 0; c = (c - 1) / 26) {
            sb.insert(0, (char) ('A' + (c - 1) % 26));
        }
        return sb.toString();
    }

    /** The absolute A1 reference of a range: $A$1 for one cell, $A$1:$B$3 for more. */
    public static String formatRange(int row, int col, int endRow, int endCol) {
        String first = "$" + columnName(col) + "$" + (row + 1);
        if (row == endRow && col == endCol) {
            return first;
        }
        return first + ":$" + columnName(endCol) + "$" + (endRow + 1);
    }

    /** The absolute R1C1 reference of a range, used by embedded sheets: R1C1 or R1C1:R3C2. */
    public static String formatRangeEmbedded(int row, int col, int endRow, int endCol) {
        String first = "R" + (row + 1) + "C" + (col + 1);
        if (row == endRow && col == endCol) {
            return first;
        }
        return first + ":R" + (endRow + 1) + "C" + (endCol + 1);
    }
}
