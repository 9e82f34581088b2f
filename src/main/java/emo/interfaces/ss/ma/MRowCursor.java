package emo.interfaces.ss.ma;

/**
 * The m row cursor interface as the scripting and drawing layers see it; it keeps the values it is
 * given.
 */
public interface MRowCursor {
    default MRange getSheet() {
        return null;
    }

    default void setToken(long l) {
    }

    default long getToken() {
        return 0;
    }
}
