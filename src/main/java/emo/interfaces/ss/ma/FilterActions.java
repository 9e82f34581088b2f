package emo.interfaces.ss.ma;

/**
 * The interface type of FilterActions.
 */
public interface FilterActions {
}
