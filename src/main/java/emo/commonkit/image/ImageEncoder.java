package emo.commonkit.image;

/**
 * The class type of ImageEncoder.
 */
public class ImageEncoder {
}
