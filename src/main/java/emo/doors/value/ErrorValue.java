package emo.doors.value;

/**
 * The class type of ErrorValue.
 */
public class ErrorValue {
    private short code;

    public short getCode() {
        return code;
    }

    public static Object of(Object value) {
        return null;
    }

    public static String getErrorText(short s) {
        return null;
    }

    public String getText(int n) {
        return null;
    }
}
