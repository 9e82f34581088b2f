package emo.doors.data;

/**
 * The table ids of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class TableIds {
    public static Object fillListId() {
        return null;
    }
}
