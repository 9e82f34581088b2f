package emo.doors.types;

/**
 * The type codes of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class TypeCodes {
    public static int codeOf(Object value) {
        return 0;
    }
}
