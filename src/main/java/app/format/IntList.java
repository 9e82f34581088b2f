package app.format;

/**
 * Class int list used by the sheet program.
 */
public class IntList {
    public void add(int n) {
    }

    public int get(int n) {
        return 0;
    }

    public int size() {
        return 0;
    }

    public void clear() {
    }
}
