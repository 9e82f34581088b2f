package emo.doors;

/**
 * The door helper of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class DoorHelper {
    public static int blend(DoorHelper source, DoorHelper target, int kind, int style, int flags) {
        return 0;
    }
}
