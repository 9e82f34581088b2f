package emo.interfaces.graphics;

/**
 * The interface type of SolidContentInterface.
 */
public interface SolidContentInterface {
    default int getContentType() {
        return 0;
    }
}
