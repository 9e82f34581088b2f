package app.dialog.options;

/**
 * Options data.
 */
public class OptionsData {

    public void load(int[] ints) {
    }
}
