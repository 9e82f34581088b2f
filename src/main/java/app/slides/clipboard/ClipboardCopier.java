package app.slides.clipboard;

import java.util.Calendar;

/**
 * Stand-in for the slides program, which this project does not hold: ClipboardCopier keeps the state callers
 * set and answers from it; it does no work of that host.
 */
public class ClipboardCopier {
    static Calendar instance;

    public static Calendar getInstance() {
        return instance;
    }
}
