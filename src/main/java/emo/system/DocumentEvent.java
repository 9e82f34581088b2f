package emo.system;

/**
 * The handler of a document window: it receives the commands for its view. The properties are
 * numbered; a window that keeps none answers the default given.
 */
public interface DocumentEvent extends CommandContext {

    /** The property id, or dflt when the handler keeps none under that id. */
    default Object getProperty(int id, Object dflt) {
        return dflt;
    }

    /** Sets a numbered property; a handler that keeps none ignores it. */
    default void setProperty(int id, int value) {
    }

    /** True when the window's document has changes not saved. */
    default boolean isModified() {
        return false;
    }

    /** Handles a numbered event of the window; a handler that takes none ignores it. */
    default void handleEvent(int id, Object arg) {
    }

    /** Answers a numbered query; null when the handler has no answer. */
    default Object query(int id, Object arg) {
        return null;
    }

    /** The window was shown (true) or hidden. */
    default void onVisibilityChanged(boolean visible) {
    }
}
