/*
 * Turns drawing objects into pictures and pictures into PNG data. createImage, and describe and
 * toImage which call it, draws each object's bounds as an outline on an image sized to all of
 * them. encodeImage and saveImage write any Image as PNG through ImageIO, after toBuffered copies
 * it into a BufferedImage when it is not one already.
 */
package app.ss.util;

import emo.interfaces.graphics.ISolidObject;
import java.awt.Image;

/**
 * Class image util used by the sheet program.
 */
public class ImageUtil {
    /** What the objects show: their picture (createImage), null for none. */
    public static Object describe(ISolidObject[] sobjs, boolean flag) {
        return createImage(sobjs, flag);
    }

    /** The image as PNG bytes, Base64-encoded (null if it can't be drawn). */
    public static String encodeImage(Image image) {
        if (image == null) return null;
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(toBuffered(image), "png", out);
            return java.util.Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (java.io.IOException e) {
            return null;
        }
    }

    private static java.awt.image.BufferedImage toBuffered(Image image) {
        if (image instanceof java.awt.image.BufferedImage) return (java.awt.image.BufferedImage) image;
        // getWidth(null) returns -1 while an image's size is not yet known, so each side is kept
        // at least 1 pixel.
        int w = Math.max(1, image.getWidth(null)), h = Math.max(1, image.getHeight(null));
        java.awt.image.BufferedImage bi = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = bi.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return bi;
    }

    /** Writes the image as a PNG file at the path; false when nothing was saved. */
    public static boolean saveImage(Image image, String stringValue) {
        if (image == null || stringValue == null) return false;
        try {
            // ImageIO.write's own result is returned, which is false when no writer handles the
            // format.
            return javax.imageio.ImageIO.write(toBuffered(image), "png", new java.io.File(stringValue));
        } catch (java.io.IOException e) {
            return false;
        }
    }

    public static String getDescription(ISolidObject solidObject) {
        return null;
    }

    public static boolean isChartSelected(ISolidObject solidObject) {
        return false;
    }

    /** A picture of the objects: as large as their joint bounds, each object drawn as its outline. */
    public static Image createImage(ISolidObject[] iSolidObjects, boolean flag) {
        if (iSolidObjects == null || iSolidObjects.length == 0) return null;
        // If every element is null these sentinels stay unchanged, and the check below returns
        // null.
        int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE;
        for (ISolidObject o : iSolidObjects) {
            if (o == null) continue;
            x0 = Math.min(x0, o.getX()); y0 = Math.min(y0, o.getY());
            x1 = Math.max(x1, o.getX() + o.getWidth()); y1 = Math.max(y1, o.getY() + o.getHeight());
        }
        if (x0 == Integer.MAX_VALUE) return null;
        // For example, objects at (10,20) 30x40 and (50,10) 20x20 give bounds x 10..70 and y
        // 10..60, so the image is 60x50.
        java.awt.image.BufferedImage bi = new java.awt.image.BufferedImage(Math.max(1, x1 - x0), Math.max(1, y1 - y0),
                java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = bi.createGraphics();
        // Without the flag the background stays transparent, because TYPE_INT_ARGB starts with
        // every pixel at alpha 0.
        if (flag) { g.setColor(java.awt.Color.WHITE); g.fillRect(0, 0, bi.getWidth(), bi.getHeight()); }
        g.setColor(java.awt.Color.BLACK);
        for (ISolidObject o : iSolidObjects) {
            // drawRect covers width+1 pixels, so a 30-wide object is drawn from offset 0 to 29 and
            // stays inside its own bounds.
            if (o != null) g.drawRect(o.getX() - x0, o.getY() - y0, Math.max(0, o.getWidth() - 1), Math.max(0, o.getHeight() - 1));
        }
        g.dispose();
        return bi;
    }

    public static Image toImage(ISolidObject[] iSolidObjects, boolean flag) {
        return createImage(iSolidObjects, flag);
    }
}
