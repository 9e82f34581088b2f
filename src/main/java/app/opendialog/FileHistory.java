package app.opendialog;

import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

/**
 * The names typed in the file dialogs, kept from one run to the next (user preferences). Slot
 * (14, 13) holds the count, (14, 14) to (14, 13 + count) the names.
 */
public class FileHistory {

    public static final int MAX = 20;

    private static final Map<String, Object> values = new HashMap<>();
    private static final Preferences prefs = Preferences.userRoot().node("sheetbook/filedialog");

    public Object get(int group, int slot) {
        String key = group + "." + slot;
        if (values.containsKey(key)) {
            return values.get(key);
        }
        if (slot == 13) {
            int n = prefs.getInt(key, 0);
            return n == 0 ? null : Integer.valueOf(n);
        }
        return prefs.get(key, null);
    }

    public void put(int group, int slot, Object value) {
        String key = group + "." + slot;
        values.put(key, value);
        if (value instanceof Integer) {
            prefs.putInt(key, (Integer) value);
        } else if (value != null) {
            prefs.put(key, String.valueOf(value));
        } else {
            prefs.remove(key);
        }
    }

    /** Adds a name at the front (once); the oldest beyond {@link #MAX} are dropped. */
    public void add(String name) {
        java.util.List<String> names = new java.util.ArrayList<>();
        names.add(name);
        Integer n = (Integer) get(14, 13);
        for (int i = 1; n != null && i <= n; i++) {
            Object s = get(14, 13 + i);
            if (s != null && !s.equals(name) && names.size() < MAX) {
                names.add((String) s);
            }
        }
        put(14, 13, names.size());
        for (int i = 0; i < names.size(); i++) {
            put(14, 14 + i, names.get(i));
        }
    }
}
