package app.dialog.options;

/**
 * The stored option values of the Options dialog, loaded from the int array they are kept in.
 */
public class OptionsData {

    private int[] values = new int[0];

    public void load(int[] stored) {
        this.values = stored == null ? new int[0] : stored.clone();
    }

    public int get(int index) {
        return index >= 0 && index < values.length ? values[index] : 0;
    }

    public void set(int index, int value) {
        if (index >= values.length) {
            values = java.util.Arrays.copyOf(values, index + 1);
        }
        values[index] = value;
    }

    public int[] toArray() {
        return values.clone();
    }
}
