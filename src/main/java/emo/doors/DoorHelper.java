package emo.doors;

/**
 * The door helper of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class DoorHelper {
    public static int blend(DoorHelper doorHelper1, DoorHelper doorHelper2, int n1, int n2, int n3) {
        return 0;
    }
}
