package app.core.model;

/**
 * A group of option flags of a document (bit flags read by the clipboard code).
 */
public class Settings {

    private int value;

    public Settings(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isSet(int bit) {
        return (value & bit) != 0;
    }
}
