package app.common;

import app.model.sheet.Formula;
import java.util.Vector;

/**
 * Common util.
 */
public class CommonUtil {

    public static boolean isObjectId(int i) {
        return false;
    }

    public static int getSharedIndex(Formula formula) {
        return 0;
    }

    public static Object deepCopy(Vector vector) {
        return null;
    }
}
