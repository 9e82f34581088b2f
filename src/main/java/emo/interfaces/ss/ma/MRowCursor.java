package emo.interfaces.ss.ma;

/**
 * The interface type of MRowCursor.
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
