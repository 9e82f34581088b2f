package emo.doors;

/**
 * The interface type of OpenAdjustable.
 */
public interface OpenAdjustable {
}
