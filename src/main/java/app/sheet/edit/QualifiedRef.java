package app.sheet.edit;

/**
 * QualifiedRef of the sheet (app.sheet.edit).
 */
public class QualifiedRef {
    private String s;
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
