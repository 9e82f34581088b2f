package emo.net.co;

/**
 * The interface type of ChangeListener.
 */
public interface ChangeListener {
}
