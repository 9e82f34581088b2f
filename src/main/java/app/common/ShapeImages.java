/*
 * Paints a picture of a set of drawing objects by drawing each object's outline at its place
 * inside their common bounding box. Null objects are skipped.
 */
package app.common;

import emo.interfaces.graphics.ISolidObject;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Images of drawing objects, for pasting objects as pictures.
 */
public class ShapeImages {

    private ShapeImages() {
    }

    /** Paints the bounds of the objects into one image; null when there is nothing to paint. */
    public static Image toImage(ISolidObject[] objects, boolean transparent) {
        if (objects == null || objects.length == 0) {
            return null;
        }
        Rectangle bounds = null;
        for (ISolidObject o : objects) {
            if (o == null) {
                continue;
            }
            // Width and height are raised to at least 1, so a zero-sized object still adds a pixel
            // and the image never gets a zero size: an object at (10,20) with width 0 becomes a
            // 1-wide box.
            Rectangle r = new Rectangle(o.getX(), o.getY(), Math.max(1, o.getWidth()), Math.max(1, o.getHeight()));
            bounds = bounds == null ? r : bounds.union(r);
        }
        if (bounds == null) {
            return null;
        }
        // ARGB pixels start fully transparent, but RGB pixels start black, hence the white fill
        // below.
        BufferedImage image = new BufferedImage(bounds.width, bounds.height,
                transparent ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        if (!transparent) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, bounds.width, bounds.height);
        }
        g.setColor(Color.BLACK);
        for (ISolidObject o : objects) {
            if (o != null) {
                // Offsets move each object into image space, and the -1 keeps the right and bottom
                // edges inside: bounds and object both (10,20,30,40) give drawRect(0,0,29,39).
                g.drawRect(o.getX() - bounds.x, o.getY() - bounds.y, Math.max(1, o.getWidth()) - 1, Math.max(1, o.getHeight()) - 1);
            }
        }
        g.dispose();
        return image;
    }

    public static Image createImage(ISolidObject[] objects, boolean transparent) {
        return toImage(objects, transparent);
    }
}
