package emo.commonkit.image;

/**
 * Images: the image registry class keeps the image values it is given.
 */
public class ImageRegistry {
    public static ImageCodec get() {
        return null;
    }
}
