package emo.commonkit.image;

/**
 * Images: the image encoder class keeps the image values it is given.
 */
public class ImageEncoder {
    public static String encode(Object value) {
        return null;
    }
}
