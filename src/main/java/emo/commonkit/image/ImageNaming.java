package emo.commonkit.image;

/**
 * The class type of ImageNaming.
 */
public class ImageNaming {
}
