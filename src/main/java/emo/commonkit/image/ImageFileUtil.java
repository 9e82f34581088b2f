package emo.commonkit.image;

import java.awt.Image;

/**
 * Saves an image to a temporary file for pasting it as a picture.
 */
public class ImageFileUtil {

    private ImageFileUtil() {
    }

    /** The path of a temporary PNG file holding the image. */
    public static String saveImage(Image image) {
        return ImageStore.store(image);
    }
}
