package app.sheet.edit;

/**
 * QualifiedRef of the sheet (app.sheet.edit).
 */
public class QualifiedRef {
    private String s;
    public int startColumn;
    public int endColumn;
    public int startRow;
    public int endRow;
    private String sheetName;
    private String refName;

    public QualifiedRef(String s) {
        this.s = s;
    }

    public String getSheetName() {
        return sheetName;
    }

    public String getRefName() {
        return refName;
    }

    public static String trimTrailingUnderscores(String p0) {
        // GEN
        return null;
    }
}
