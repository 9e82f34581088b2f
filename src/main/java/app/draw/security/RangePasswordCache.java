/*
 * Holds range passwords in one process-wide static map keyed by the range string: put overwrites
 * an earlier password for that range, get returns null for a range never put, and clear forgets
 * every entry.
 */
package app.draw.security;

import java.util.HashMap;
import java.util.Map;

/**
 * Passwords of protected ranges already typed in this session.
 */
public final class RangePasswordCache {

    private static final Map<String, String> passwords = new HashMap<>();

    private RangePasswordCache() {
    }

    public static void put(String range, String password) {
        passwords.put(range, password);
    }

    public static String get(String range) {
        return passwords.get(range);
    }

    public static void clear() {
        passwords.clear();
    }
}
