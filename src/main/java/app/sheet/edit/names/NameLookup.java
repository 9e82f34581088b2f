package app.sheet.edit.names;

import app.doc.model.NamedRange;
import app.model.sheet.Workbook;

/**
 * Finds the defined name whose range is exactly a given range.
 */
public final class NameLookup {

    private NameLookup() {
    }

    /**
     * Index in names of the name that refers to exactly the range row1, col1 to row2, col2, or -1.
     */
    public static int findNameForRange(Workbook book, int row1, int col1, int row2, int col2, NamedRange[] names) {
        if (names == null) {
            return -1;
        }
        for (int i = 0; i < names.length; i++) {
            int[] r = names[i] == null ? null : parseRange(names[i].getFormulaText());
            if (r != null && r[0] == row1 && r[1] == col1 && r[2] == row2 && r[3] == col2) {
                return i;
            }
        }
        return -1;
    }

    /** {row1, col1, row2, col2} of a reference text such as =Sheet1!$A$1:$B$3, or null. */
    static int[] parseRange(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        if (s.startsWith("=")) {
            s = s.substring(1);
        }
        int bang = s.lastIndexOf('!');
        if (bang >= 0) {
            s = s.substring(bang + 1);
        }
        s = s.replace("$", "");
        String[] parts = s.split(":");
        if (parts.length > 2) {
            return null;
        }
        int[] a = cell(parts[0]);
        int[] b = parts.length == 2 ? cell(parts[1]) : a;
        if (a == null || b == null) {
            return null;
        }
        return new int[] {a[0], a[1], b[0], b[1]};
    }

    private static int[] cell(String s) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("([A-Za-z]{1,3})([0-9]{1,7})").matcher(s);
        if (!m.matches()) {
            return null;
        }
        int col = 0;
        for (char c : m.group(1).toUpperCase().toCharArray()) {
            col = col * 26 + (c - 'A' + 1);
        }
        return new int[] {Integer.parseInt(m.group(2)) - 1, col - 1};
    }
}
