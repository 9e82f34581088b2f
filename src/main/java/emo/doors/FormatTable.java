package emo.doors;

/**
 * The class type of FormatTable.
 */
public class FormatTable {
    public int getId(short[] shorts, int n) {
        return 0;
    }

    public void combine(int n1, int n2) {
    }

    public short[] getStyles(int n1, int n2) {
        return null;
    }

    public static Object convert(FormatTable formatTable1, FormatTable formatTable2, int n1, int n2, int n3) {
        return null;
    }
}
