package app.controls.image;

/**
 * Image button u i.
 */
public class ImageButtonUI {

    public ImageButtonUI(byte b) {
    }
}
