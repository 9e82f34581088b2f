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
        return 0;
    }

    public void add(int n) {
    }

    public void insert(int n) {
    }

    public int size() {
        return 0;
    }

    public int[] toArray() {
        return null;
    }

    public void set(int n, int n2) {
    }

    public int elementAt(int n) {
        return 0;
    }

    public void append(int n) {
    }

    public void clear() {
    }

    public void remove(int n) {
    }

    public boolean contains(int n) {
        return false;
    }

    public void addUnique(int n) {
    }

    public void removeValue(int n) {
    }

    public int indexOf(int n) {
        return 0;
    }

    public void insert(int n, int n2) {
    }
}
