package app.format;

/**
 * Class int list used by the sheet program.
 */
public class IntList {
    public void add(int start) {
    }

    public int get(int inx) {
        return 0;
    }

    public int size() {
        return 0;
    }

    public void clear() {
    }
}
