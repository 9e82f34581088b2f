package emo.interfaces.graphics;

/**
 * The solid content interface interface as the scripting and drawing layers see it; it keeps the
 * values it is given.
 */
public interface SolidContentInterface {
    default int getContentType() {
        return 0;
    }

    /** True while the content is edited in place; a content with no in-place editor never is. */
    default boolean isEditing() {
        return false;
    }

    /** Clears the content's text; a content with no text of its own has none to clear. */
    default void clearContent() {
    }
}
