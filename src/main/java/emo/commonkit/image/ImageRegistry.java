package emo.commonkit.image;

/**
 * Images: the image registry holds the codec that reads image files.
 */
public class ImageRegistry {
    private static final ImageCodec CODEC = new ImageCodec();

    public static ImageCodec get() {
        return CODEC;
    }
}
