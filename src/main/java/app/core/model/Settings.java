package app.core.model;

/**
 * Settings.
 */
public class Settings {

    private int value;

    public int getValue() {
        return value;
    }
}
