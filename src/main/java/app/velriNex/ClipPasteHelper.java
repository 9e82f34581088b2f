package app.velriNex;

import app.cell.CellRange;
import app.model.sheet.Workbook;

/**
 * Parses the A1 reference text of a control's linked cell or list fill range and writes it back
 * after a shift. parse() keeps its result in shared state that the getters and format() read.
 */
public final class ClipPasteHelper {

    private static boolean parsed;
    private static String sheetPrefix = "";
    private static int startColumn;
    private static int startRow;
    private static int endColumn;
    private static int endRow;

    private ClipPasteHelper() {
    }

    /** Parses "Sheet1!$A$1", "A1" or "A1:B5"; isParsed() tells whether it succeeded. */
    public static void parse(Workbook book, String text) {
        parsed = false;
        if (text == null) {
            return;
        }
        String s = text.trim();
        if (s.startsWith("=")) {
            s = s.substring(1);
        }
        int bang = s.lastIndexOf('!');
        sheetPrefix = bang >= 0 ? s.substring(0, bang + 1) : "";
        s = s.substring(bang + 1);
        String[] parts = s.split(":");
        if (parts.length < 1 || parts.length > 2) {
            return;
        }
        int[] a = parseCell(parts[0]);
        int[] b = parts.length == 2 ? parseCell(parts[1]) : a;
        if (a == null || b == null) {
            return;
        }
        startColumn = Math.min(a[0], b[0]);
        startRow = Math.min(a[1], b[1]);
        endColumn = Math.max(a[0], b[0]);
        endRow = Math.max(a[1], b[1]);
        parsed = true;
    }

    private static int[] parseCell(String s) {
        s = s.replace("$", "").trim().toUpperCase();
        int i = 0;
        int col = 0;
        while (i < s.length() && s.charAt(i) >= 'A' && s.charAt(i) <= 'Z') {
            col = col * 26 + (s.charAt(i) - 'A' + 1);
            i++;
        }
        if (i == 0 || i == s.length()) {
            return null;
        }
        try {
            int row = Integer.parseInt(s.substring(i));
            return row < 1 ? null : new int[] {col - 1, row - 1};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static boolean isParsed() {
        return parsed;
    }

    public static int getStartColumn() {
        return startColumn;
    }

    public static int getStartRow() {
        return startRow;
    }

    public static int getEndColumn() {
        return endColumn;
    }

    public static int getEndRow() {
        return endRow;
    }

    /**
     * Writes the reference back with the parsed sheet prefix; an end of -1 gives a single cell.
     * A reference shifted off the sheet gives null.
     */
    public static String format(int column, int row, int startColumn, int startRow, int endColumn, int endRow) {
        if (startColumn < 0 || startRow < 0) {
            return null;
        }
        String ref = sheetPrefix + CellRange.columnName(startColumn) + (startRow + 1);
        if (endColumn >= 0 && endRow >= 0 && (endColumn != startColumn || endRow != startRow)) {
            ref += ":" + CellRange.columnName(endColumn) + (endRow + 1);
        }
        return ref;
    }
}
