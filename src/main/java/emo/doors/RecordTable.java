package emo.doors;

/**
 * The class type of RecordTable.
 */
public class RecordTable {
    public Object get(int n1, int n2) {
        return null;
    }
}
