package emo.commonkit.image;

/**
 * Images: the image codec class keeps the image values it is given.
 */
public class ImageCodec {
    public Object probe(String text) {
        return null;
    }
}
