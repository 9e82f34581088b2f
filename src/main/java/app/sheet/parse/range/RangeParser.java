package app.sheet.parse.range;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

/**
 * Reads a cell reference typed by the user, such as B3, $B$3 or Sheet2!B3, against a workbook.
 * The result of the last parse is read through the static getters, so it must be read before the
 * next parse.
 */
public final class RangeParser {
    private static boolean valid;
    private static Workbook workbook;
    private static int sheetIndex = -1;
    private static int row = -1;
    private static int column = -1;

    private RangeParser() {
    }

    /** Parses text; isValid() tells whether it named a cell of book. */
    public static synchronized void parse(Workbook book, String text) {
        valid = false;
        workbook = book;
        sheetIndex = -1;
        row = -1;
        column = -1;
        if (book == null || text == null) {
            return;
        }
        String s = text.trim();
        if (s.startsWith("=")) {
            s = s.substring(1).trim();
        }
        int index;
        int bang = s.lastIndexOf('!');
        if (bang >= 0) {
            String sheetName = s.substring(0, bang);
            if (sheetName.length() >= 2 && sheetName.startsWith("'") && sheetName.endsWith("'")) {
                sheetName = sheetName.substring(1, sheetName.length() - 1).replace("''", "'");
            }
            index = book.getSheetIndex(sheetName);
            s = s.substring(bang + 1);
        } else {
            SheetModel active = book.getActiveSheet();
            index = active == null ? -1 : active.getSheetIndex();
        }
        if (index < 0) {
            return;
        }
        int colon = s.indexOf(':');
        if (colon >= 0) {
            s = s.substring(0, colon);
        }
        int[] cell = cell(s);
        if (cell == null) {
            return;
        }
        sheetIndex = index;
        row = cell[0];
        column = cell[1];
        valid = true;
    }

    /** {row, column} of a reference such as $B$3, or null. */
    static int[] cell(String s) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\$?([A-Za-z]{1,3})\\$?([0-9]{1,7})").matcher(s);
        if (!m.matches()) {
            return null;
        }
        int col = 0;
        for (char c : m.group(1).toUpperCase().toCharArray()) {
            col = col * 26 + (c - 'A' + 1);
        }
        int r = Integer.parseInt(m.group(2));
        if (r < 1 || r > 1048576 || col > 16384) {
            return null;
        }
        return new int[] {r - 1, col - 1};
    }

    public static boolean isValid() {
        return valid;
    }

    public static Workbook getWorkbook() {
        return workbook;
    }

    public static int getSheetIndex() {
        return sheetIndex;
    }

    public static int getRow() {
        return row;
    }

    public static int getColumn() {
        return column;
    }
}
