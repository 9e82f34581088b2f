package emo.commonkit.image;

/**
 * Images: the image naming class keeps the image values it is given.
 */
public class ImageNaming {
    public static String uniqueName(Object value) {
        return null;
    }
}
