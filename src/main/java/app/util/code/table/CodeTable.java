package app.util.code.table;

/**
 * Class code table used by the sheet program.
 */
public class CodeTable {
    public static Object encode(int n, int n2) {
        return null;
    }
}
