package app.autofill;

/**
 * Int value holder.
 */
public class IntValueHolder {

    public IntValueHolder(int n) {
    }
}
