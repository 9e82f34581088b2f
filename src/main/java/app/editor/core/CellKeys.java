package app.editor.core;

/**
 * Class cell keys used by the sheet program.
 */
public class CellKeys {
    public static long cellIndex(long l) {
        return 0;
    }
}
