package app.print.layout;

/**
 * Bounds passed to layoutPage by TableLayout. They keep their values after clear().
 */
class CellRange {
    
    protected int startRow;
    protected int startColumn;
    protected int endRow;
    protected int endColumn;
    
    public void clear() {
        // Cell range indices are primitives, no cleanup needed
    }
}
