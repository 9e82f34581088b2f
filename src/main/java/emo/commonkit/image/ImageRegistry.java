package emo.commonkit.image;

/**
 * The class type of ImageRegistry.
 */
public class ImageRegistry {
    public static ImageCodec get() {
        return null;
    }
}
