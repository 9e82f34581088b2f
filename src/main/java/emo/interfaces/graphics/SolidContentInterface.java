package emo.interfaces.graphics;

/**
 * The solid content interface interface as the scripting and drawing layers see it; it keeps the
 * values it is given.
 */
public interface SolidContentInterface {
    default int getContentType() {
        return 0;
    }
}
