package emo.system;

/** Logs an exception caught by the input handlers; the same log as {@link ErrorLog}. */
public final class ExceptionLog {

    private ExceptionLog() {
    }

    public static void log(Throwable t) {
        ErrorLog.log(t);
    }
}
