package app.ss.util.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Cache of values shared by all open workbooks (parsed formats and the like).
 */
public final class SharedCache {

    private static final Map<Object, Object> cache = new HashMap<>();

    private SharedCache() {
    }

    public static Object get(Object key) {
        return cache.get(key);
    }

    public static void put(Object key, Object value) {
        cache.put(key, value);
    }

    public static void reset() {
        cache.clear();
    }
}
