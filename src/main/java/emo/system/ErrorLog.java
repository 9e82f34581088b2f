package emo.system;

import java.util.ArrayList;
import java.util.List;

/** Logs errors that the program catches and goes on after: to standard error, and kept for tests. */
public final class ErrorLog {

    private static final List<Throwable> errors = new ArrayList<Throwable>();

    private ErrorLog() {
    }

    public static synchronized void log(Throwable t) {
        log(null, t);
    }

    public static synchronized void log(String text, Throwable t) {
        errors.add(t);
        if (text != null) {
            System.err.println(text);
        }
        if (t != null) {
            t.printStackTrace();
        }
    }

    public static synchronized List<Throwable> getErrors() {
        return new ArrayList<Throwable>(errors);
    }
}
