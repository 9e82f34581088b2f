package app.slides.clipboard;

import java.util.Calendar;

/**
 * Class paste handler used by the sheet program.
 */
public class PasteHandler {
    static Calendar instance;

    public static Calendar getInstance() {
        return instance;
    }
}
