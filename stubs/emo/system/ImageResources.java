package emo.system;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Stand-in for the program's image resources: the icons and cursor images are numbered, and the
 * image files are not part of this project. An image is looked up as the class-path resource
 * "/images/&lt;id&gt;.png"; when there is none, a plain 16 by 16 image is made (transparent, with a
 * thin grey frame for icons) so that buttons and cursors still work. Images are cached by id.
 */
public final class ImageResources {

    private static final Map<Integer, BufferedImage> images = new HashMap<Integer, BufferedImage>();

    private ImageResources() {
    }

    /** The image numbered id; a cursor image (plain) when framed is false. */
    public static synchronized Image getImage(int id, boolean framed) {
        BufferedImage img = images.get(id);
        if (img == null) {
            img = load(id);
            if (img == null) {
                // 32 by 32: images also serve as cursors, whose hot spot is at 16, 16.
                img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
                if (framed) {
                    Graphics2D g = img.createGraphics();
                    g.setColor(Color.GRAY);
                    g.drawRect(1, 1, 13, 13);
                    g.dispose();
                }
            }
            images.put(id, img);
        }
        return img;
    }

    public static Image getImage(int id) {
        return getImage(id, true);
    }

    public static ImageIcon getIcon(int id) {
        return new ImageIcon(getImage(id, true));
    }

    public static ImageIcon getIcon(int id, boolean framed) {
        return new ImageIcon(getImage(id, framed));
    }

    private static BufferedImage load(int id) {
        java.net.URL url = ImageResources.class.getResource("/images/" + id + ".png");
        if (url == null) {
            return null;
        }
        try {
            return javax.imageio.ImageIO.read(url);
        } catch (java.io.IOException e) {
            ErrorLog.log(e);
            return null;
        }
    }
}
