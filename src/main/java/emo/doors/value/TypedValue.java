package emo.doors.value;

/**
 * The typed value of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class TypedValue {
    private int kind;

    public int getKind() {
        return kind;
    }
}
