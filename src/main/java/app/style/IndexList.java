package app.style;

/**
 * Class index list used by the sheet program.
 */
public class IndexList {
    public IndexList() {
    }

    public IndexList(int n) {
    }

    public int get(int n) {
        return values[n];
    }

    public void add(int n) {
        insert(size, n);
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

    public void set(int n, int n2) {
        values[n] = n2;
    }

    public int elementAt(int n) {
        return values[n];
    }

    public void append(int n) {
        insert(size, n);
    }

    public void clear() {
        size = 0;
    }

    public void remove(int n) {
        System.arraycopy(values, n + 1, values, n, size - n - 1);
        size--;
    }

    public boolean contains(int n) {
        return indexOf(n) >= 0;
    }

    public void addUnique(int n) {
        if (!contains(n)) {
            add(n);
        }
    }

    public void removeValue(int n) {
        int i = indexOf(n);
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

    public void insert(int n, int n2) {
        if (size == values.length) {
            values = java.util.Arrays.copyOf(values, Math.max(8, size * 2));
        }
        System.arraycopy(values, n, values, n + 1, size - n);
        values[n] = n2;
        size++;
    }

    private int[] values = new int[8];
    private int size;
}
