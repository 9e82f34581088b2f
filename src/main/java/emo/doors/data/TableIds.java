package emo.doors.data;

/**
 * The class type of TableIds.
 */
public class TableIds {
    public static Object fillListId() {
        return null;
    }
}
