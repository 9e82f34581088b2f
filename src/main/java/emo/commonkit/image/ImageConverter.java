package emo.commonkit.image;

import java.awt.Image;

/**
 * Saves an image to a temporary file for pasting it as a picture.
 */
public class ImageConverter {

    private ImageConverter() {
    }

    /** The path of a temporary PNG file holding the image. */
    public static String toImageString(Image image) {
        return ImageStore.store(image);
    }
}
