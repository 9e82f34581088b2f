package app.text.names.ref;

import emo.system.AppContext;
import java.util.Vector;

/**
 * Class name catalog used by the sheet program.
 */
public class NameCatalog {
    public static Vector getNames(AppContext mainControl, boolean flag) {
        return null;
    }
}
