package app.slides.clipboard;

import java.util.Calendar;

/**
 * Class clipboard copier used by the sheet program.
 */
public class ClipboardCopier {
    static Calendar instance;

    public static Calendar getInstance() {
        return instance;
    }
}
