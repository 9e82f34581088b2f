package app.office.text.search;

import java.util.Vector;

/**
 * Class vector util used by the sheet program.
 */
public class VectorUtil {
    public static boolean isEmpty(Vector vector) {
        return false;
    }
}
