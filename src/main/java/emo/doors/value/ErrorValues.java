package emo.doors.value;

/**
 * The class type of ErrorValues.
 */
public class ErrorValues {
    public static Object ofType(int n) {
        return null;
    }
}
