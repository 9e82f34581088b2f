package app.sync.view;

import java.util.Calendar;

/**
 * Class linked view manager used by the sheet program.
 */
public class LinkedViewManager {
    public static Calendar getInstance(Object mainControl) {
        return null;
    }
}
