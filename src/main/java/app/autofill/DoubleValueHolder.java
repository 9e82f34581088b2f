package app.autofill;

/**
 * Double value holder.
 */
public class DoubleValueHolder {

    public DoubleValueHolder(double d) {
    }
}
