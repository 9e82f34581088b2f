package emo.commonkit.image;

/**
 * The class type of ImageCodec.
 */
public class ImageCodec {
    public Object probe(String text) {
        return null;
    }
}
