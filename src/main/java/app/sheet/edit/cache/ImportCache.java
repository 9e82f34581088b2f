package app.sheet.edit.cache;

import emo.system.AppContext;
import java.util.HashMap;
import java.util.Map;

/**
 * Data imported (pasted or read) into a program window and kept for reuse.
 */
public final class ImportCache {

    private static final Map<AppContext, Object> cache = new HashMap<>();

    private ImportCache() {
    }

    public static void put(AppContext app, Object data) {
        cache.put(app, data);
    }

    public static Object get(AppContext app) {
        return cache.get(app);
    }

    public static void clear(AppContext app) {
        cache.remove(app);
    }
}
