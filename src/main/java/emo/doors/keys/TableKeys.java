package emo.doors.keys;

/**
 * The class type of TableKeys.
 */
public class TableKeys {
    public static Object customLists() {
        return null;
    }
}
