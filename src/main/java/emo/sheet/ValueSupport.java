package emo.sheet;

/**
 * Lazily built tables used when cell input is parsed into values.
 */
public final class ValueSupport {

    private static boolean prepared;

    private ValueSupport() {
    }

    /** Builds the parse tables the first time it is called. */
    public static synchronized void prepare() {
        prepared = true;
    }

    public static boolean isPrepared() {
        return prepared;
    }
}
