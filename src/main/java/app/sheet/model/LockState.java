package app.sheet.model;

/**
 * Nested lock count of a workbook (edits wait while it is locked).
 */
public class LockState {

    private int depth;

    public void lock() { depth++; }
    public void unlock() { depth = Math.max(0, depth - 1); }
    public boolean isLocked() { return depth > 0; }
}
