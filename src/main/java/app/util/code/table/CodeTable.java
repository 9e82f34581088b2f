package app.util.code.table;

/**
 * Class code table used by the sheet program.
 */
public class CodeTable {
    public static Object encode(int id, int n) {
        return null;
    }
}
