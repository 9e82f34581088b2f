package emo.doors;

/**
 * The class type of FormatTable.
 */
public class FormatTable {
    public int getId(short[] shorts, int n) {
        return 0;
    }

    public Object combine(int n1, int n2) {
        return null;
    }
}
