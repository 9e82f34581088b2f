package emo.sheet;

/**
 * The interface type of SheetEventListener.
 */
public interface SheetEventListener {
}
