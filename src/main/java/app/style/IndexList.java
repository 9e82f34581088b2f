/*
 * Keeps a growable list of ints in an array whose first size slots are in use. add, append and
 * insert(int) all go through insert(index, value), and lookups scan from the front.
 */
package app.style;

/**
 * Class index list used by the sheet program.
 */
public class IndexList {
    public IndexList() {
    }

    public IndexList(int n) {
    }

    public int get(int left) {
        return values[left];
    }

    public void add(int column) {
        insert(size, column);
    }

    public void insert(int n) {
        insert(size, n);
    }

    public int size() {
        return size;
    }

    public int[] toArray() {
        return java.util.Arrays.copyOf(values, size);
    }

    public void set(int pivot, int temp) {
        values[pivot] = temp;
    }

    public int elementAt(int n) {
        return values[n];
    }

    public void append(int n) {
        insert(size, n);
    }

    /**
     * Only resets size; the array keeps its capacity and old contents, which the next inserts
     * overwrite.
     */
    public void clear() {
        size = 0;
    }

    public void remove(int n) {
        // Shifts every entry after n one slot left; the old last slot keeps a stale copy but falls
        // outside size.
        System.arraycopy(values, n + 1, values, n, size - n - 1);
        size--;
    }

    public boolean contains(int fill) {
        return indexOf(fill) >= 0;
    }

    public void addUnique(int row) {
        if (!contains(row)) {
            add(row);
        }
    }

    public void removeValue(int row) {
        int i = indexOf(row);
        if (i >= 0) {
            remove(i);
        }
    }

    public int indexOf(int n) {
        for (int i = 0; i < size; i++) {
            if (values[i] == n) {
                return i;
            }
        }
        return -1;
    }

    /**
     * When full, the array grows to twice size or 8, whichever is larger (size 8 gives 16). The
     * entries from xIndex on then move right one slot to free that position.
     */
    public void insert(int xIndex, int n) {
        if (size == values.length) {
            values = java.util.Arrays.copyOf(values, Math.max(8, size * 2));
        }
        System.arraycopy(values, xIndex, values, xIndex + 1, size - xIndex);
        values[xIndex] = n;
        size++;
    }

    private int[] values = new int[8];
    private int size;
}
