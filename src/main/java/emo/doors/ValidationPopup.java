package emo.doors;

/**
 * The interface type of ValidationPopup.
 */
public interface ValidationPopup {
    default void setShowing(boolean flag) {
    }

    default void setPending(boolean flag) {
    }
}
