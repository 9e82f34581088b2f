package emo.commonkit.image;

/**
 * The class type of ImageEncoder.
 */
public class ImageEncoder {
    public static String encode(Object value) {
        return null;
    }
}
