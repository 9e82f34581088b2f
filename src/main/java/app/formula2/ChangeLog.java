package app.formula2;

/**
 * Class change log used by the sheet program.
 */
public class ChangeLog {
    /** The found cells in order: each an Object[] {sheet id, col, row, text}. */
    public java.util.Vector entries = new java.util.Vector();

    /** Keeps only the first n entries. */
    public void trimTo(int n) {
        if (entries.size() > n) {
            entries.setSize(n);
        }
    }

    public void record(int sheetId, int col, int row, String stringValue) {
        entries.add(new Object[]{sheetId, col, row, stringValue});
    }

    public void record(int sheetId, int col, int row, Object objectValue) {
        entries.add(new Object[]{sheetId, col, row, objectValue});
    }
}
