package app.autofill;

/**
 * Double holder.
 */
public class DoubleHolder {

    public DoubleHolder(double d) {
    }
}
