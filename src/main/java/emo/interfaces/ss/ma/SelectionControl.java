package emo.interfaces.ss.ma;

/**
 * The interface type of SelectionControl.
 */
public interface SelectionControl {
}
