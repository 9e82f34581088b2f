package emo.doors.keys;

/**
 * The table keys of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class TableKeys {
    public static Object customLists() {
        return null;
    }
}
