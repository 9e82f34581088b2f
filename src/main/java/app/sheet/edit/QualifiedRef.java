package app.sheet.edit;

/**
 * A defined name as typed, optionally qualified by a sheet: Total, Sheet1!Total or
 * 'My sheet'!Total. The constructor throws IllegalArgumentException when the text is not a valid
 * name: empty, starting with a digit, holding characters other than letters, digits, '_', '.' and
 * '\', or looking like a cell reference such as A1.
 */
public class QualifiedRef {
    private final String sheetName;
    private final String refName;

    public QualifiedRef(String text) {
        if (text == null) {
            throw new IllegalArgumentException("null");
        }
        String s = text.trim();
        String sheet = null;
        int bang = s.lastIndexOf('!');
        if (bang >= 0) {
            sheet = s.substring(0, bang);
            s = s.substring(bang + 1);
            if (sheet.length() >= 2 && sheet.startsWith("'") && sheet.endsWith("'")) {
                sheet = sheet.substring(1, sheet.length() - 1).replace("''", "'");
            }
            if (sheet.isEmpty()) {
                throw new IllegalArgumentException(text);
            }
        }
        if (!isValidName(s)) {
            throw new IllegalArgumentException(text);
        }
        this.sheetName = sheet;
        this.refName = s;
    }

    /** The sheet the name belongs to, or null for a name of the whole workbook. */
    public String getSheetName() {
        return sheetName;
    }

    public String getRefName() {
        return refName;
    }

    public static boolean isValidName(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        char first = name.charAt(0);
        if (!Character.isLetter(first) && first != '_' && first != '\\') {
            return false;
        }
        for (int i = 1; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '.' && c != '\\') {
                return false;
            }
        }
        if (name.equalsIgnoreCase("TRUE") || name.equalsIgnoreCase("FALSE")) {
            return false;
        }
        return !name.matches("(?i)\\$?[A-Z]{1,3}\\$?[0-9]+") && !name.matches("(?i)[RC]|R[0-9]*C[0-9]*");
    }

    /** text without the underscores at its end: "Total__" gives "Total". */
    public static String trimTrailingUnderscores(String text) {
        if (text == null) {
            return null;
        }
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == '_') {
            end--;
        }
        return text.substring(0, end);
    }

    @Override
    public String toString() {
        return sheetName == null ? refName : sheetName + "!" + refName;
    }
}
