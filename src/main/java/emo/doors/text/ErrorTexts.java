package emo.doors.text;

/**
 * The class type of ErrorTexts.
 */
public class ErrorTexts {
    public static Object get(int n) {
        return null;
    }
}
