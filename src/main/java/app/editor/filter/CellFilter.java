package app.editor.filter;

/**
 * Class cell filter used by the sheet program.
 */
public class CellFilter {
    public boolean isFiltered(long l) {
        return false;
    }
}
