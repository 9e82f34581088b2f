package emo.doors;

/**
 * The class type of AttributeStore.
 */
public class AttributeStore {
    public Object[] getValues(int n) {
        return null;
    }

    public int size(int n) {
        return 0;
    }

    public int getCount(int n) {
        return 0;
    }

    public void insert(int n1, int n2, CellRange cellRange, int n3) {
    }
}
