package emo.interfaces.ss.ma;

/**
 * The selection control interface as the scripting and drawing layers see it; it keeps the values
 * it is given.
 */
public interface SelectionControl {
}
