package emo.commonkit.image;

/**
 * Images: the image codec tells what kind of image a file holds, by reading its header with the
 * image readers of the platform (ImageIO).
 */
public class ImageCodec {
    /** The format name of the image in file {@code text} (e.g. "png"), or null when it holds none. */
    public Object probe(String text) {
        if (text == null) {
            return null;
        }
        java.io.File file = new java.io.File(text);
        if (!file.isFile()) {
            return null;
        }
        try (javax.imageio.stream.ImageInputStream in = javax.imageio.ImageIO.createImageInputStream(file)) {
            java.util.Iterator<javax.imageio.ImageReader> readers = in == null ? null : javax.imageio.ImageIO.getImageReaders(in);
            return readers != null && readers.hasNext() ? readers.next().getFormatName().toLowerCase() : null;
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
