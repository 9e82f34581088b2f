package app.text.view;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the module table of the word processor's view (a host that this project doesn't
 * hold): module 7 is the mail-merge controller; other modules are kept as they are put.
 */
public class ViewModules {

    public static final int MAIL_MERGE = 7;

    private final Map<Integer, Object> modules = new HashMap<>();

    /** The module of the number; the mail-merge controller is made on first use. */
    public Object getModule(int id) {
        Object m = modules.get(id);
        if (m == null && id == MAIL_MERGE) {
            m = new app.writer.merge.data.MergeController();
            modules.put(id, m);
        }
        return m;
    }

    public void putModule(int id, Object module) {
        modules.put(id, module);
    }
}
