package emo.interfaces.ss.ma;

/**
 * The m column cursor interface as the scripting and drawing layers see it; it keeps the values it
 * is given.
 */
public interface MColumnCursor {
    default MRange getSheet() {
        return null;
    }

    default long getPriority() {
        return 0;
    }

    default long getToken() {
        return 0;
    }

    default void removeFromSet() {
    }

    default void setRange(long start, long end) {
    }

    default void setSheet(MRange mRange) {
    }

    default void setToken(long l) {
    }
}
