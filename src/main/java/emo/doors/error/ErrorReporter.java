package emo.doors.error;

/**
 * The class type of ErrorReporter.
 */
public class ErrorReporter {
    public static void report(String text, Exception exception) {
    }

    public static void report(int n) {
    }
}
