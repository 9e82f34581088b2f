package app.slides.clipboard;

import java.util.Calendar;

/**
 * Stand-in for the slides program, which this project does not hold: PasteHandler keeps the state callers
 * set and answers from it; it does no work of that host.
 */
public class PasteHandler {
    static Calendar instance;

    public static Calendar getInstance() {
        return instance;
    }

    public void paste(Object mainControl, int n, int n2, int n3) {
    }
}
