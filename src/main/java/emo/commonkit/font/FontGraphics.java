package emo.commonkit.font;

/**
 * The interface type of FontGraphics.
 */
public interface FontGraphics {
}
