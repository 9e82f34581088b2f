package emo.commonkit.image;

/**
 * The class type of ImageNaming.
 */
public class ImageNaming {
    public static String uniqueName(Object value) {
        return null;
    }
}
