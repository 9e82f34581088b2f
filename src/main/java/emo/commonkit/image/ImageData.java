package emo.commonkit.image;

import java.awt.Image;
import javax.swing.ImageIcon;

/**
 * Image data taken from a rendered object.
 */
public class ImageData {

    private ImageData() {
    }

    /** The image as a fully loaded image. */
    public static Image fromImage(Image image) {
        return image == null ? null : new ImageIcon(image).getImage();
    }
}
