package emo.commonkit.image;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * Keeps pasted images as temporary files, so that they can be inserted as pictures by file name.
 */
public class ImageStore {

    private ImageStore() {
    }

    /** Writes the image to a new temporary PNG file and gives its path; null when it cannot. */
    public static String store(Image image) {
        if (image == null) {
            return null;
        }
        try {
            BufferedImage buffered;
            if (image instanceof BufferedImage) {
                buffered = (BufferedImage) image;
            } else {
                int w = Math.max(1, image.getWidth(null));
                int h = Math.max(1, image.getHeight(null));
                buffered = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = buffered.createGraphics();
                g.drawImage(image, 0, 0, null);
                g.dispose();
            }
            File file = File.createTempFile("paste", ".png");
            file.deleteOnExit();
            ImageIO.write(buffered, "png", file);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
