package emo.doors.data;

/**
 * The class type of TableIds.
 */
public class TableIds {
    public static void fillListId() {
    }
}
