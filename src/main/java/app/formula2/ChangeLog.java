package app.formula2;

/**
 * Class change log used by the sheet program.
 */
public class ChangeLog {
    public Object entries;

    public void trimTo(int n) {
    }

    public void record(int sheetId, int col, int row, String stringValue) {
    }

    public void record(int sheetId, int col, int row, Object objectValue) {
    }
}
