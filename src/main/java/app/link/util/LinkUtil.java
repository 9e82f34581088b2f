package app.link.util;

import app.addin.api.NameEntry;
import app.addin.api.ResultValue;
import emo.doors.DocumentModel;

/**
 * Class link util used by the sheet program.
 */
public class LinkUtil {
    public static NameEntry[] getFunctionEntries(DocumentModel dm) {
        return null;
    }

    public static Object invokeFunction(DocumentModel dm, String fstr, ResultValue[] pv) {
        return null;
    }
}
