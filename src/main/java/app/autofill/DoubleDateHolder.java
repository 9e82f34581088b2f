package app.autofill;

/**
 * Double date holder.
 */
public class DoubleDateHolder {

    public DoubleDateHolder(double d) {
    }
}
